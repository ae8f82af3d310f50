// Stand-in backend (the real one can't be had): the shop's types of buying: goods, cart, checkout, payment, addresses.
package com.misalin.teabuddy.host;

class ShopArea extends HostArea {

    ShopArea(HostState state) {
        super(state);
    }
}
