// Stand-in backend (the real one can't be had): the types of friends and social lists.
package com.misalin.teabuddy.host;

class SocialArea extends HostArea {

    SocialArea(HostState state) {
        super(state);
    }
}
