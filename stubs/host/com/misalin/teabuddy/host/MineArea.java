// Stand-in backend (the real one can't be had): the types of the "mine" tab and the account: profile, password, tags, invite code, Q&A, rankings, guide.
package com.misalin.teabuddy.host;

class MineArea extends HostArea {

    MineArea(HostState state) {
        super(state);
    }
}
