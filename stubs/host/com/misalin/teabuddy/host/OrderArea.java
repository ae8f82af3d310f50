// Stand-in backend (the real one can't be had): the shop's types after buying: orders, deliveries, after-sales, articles, membership, points.
package com.misalin.teabuddy.host;

class OrderArea extends HostArea {

    OrderArea(HostState state) {
        super(state);
    }
}
