// Stand-in backend (the real one can't be had): the types of the brewer's other screens: device manager, the home screen's and MainService's requests, learning mode.
package com.misalin.teabuddy.host;

class DeviceArea extends HostArea {

    DeviceArea(HostState state) {
        super(state);
    }
}
