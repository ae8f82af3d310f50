// Stand-in backend (the real one can't be had): the types of teas, brewing methods, brew history and comments.
package com.misalin.teabuddy.host;

class TeaArea extends HostArea {

    TeaArea(HostState state) {
        super(state);
    }
}
