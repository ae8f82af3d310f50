// Stand-in backend (the real one can't be had): the types of voice packs, the assistant's requests, the health questionnaire and the tea suggestion test.
package com.misalin.teabuddy.host;

class VoiceArea extends HostArea {

    VoiceArea(HostState state) {
        super(state);
    }
}
