// Stand-in backend (the real one can't be had): the types of one area of the app, kept in a class of their own;
// HostServer asks each area in turn for a type it does not serve itself. An area's own seed data is the section of
// seed.json under its name.
package com.misalin.teabuddy.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

abstract class HostArea {

    final HostState state;

    HostArea(HostState state) {
        this.state = state;
    }

    /** A type of server2.php (or server.php), or null when this area does not serve it. */
    JsonObject server(String type, HostServer.Req req) {
        return null;
    }

    /** A type of shop.php, or null when this area does not serve it. */
    JsonObject shop(String type, HostServer.Req req) {
        return null;
    }

    /** This area's section of seed.json (empty when it has none). */
    JsonObject section(String name) {
        JsonObject section = state.seedTree.getAsJsonObject(name);
        return section == null ? new JsonObject() : section.deepCopy();
    }

    static JsonObject ok() {
        return HostServer.ok();
    }

    static JsonObject error(int rcode, String rmsg, String rmsgEn) {
        return HostServer.error(rcode, rmsg, rmsgEn);
    }

    static JsonObject listReply(JsonArray data) {
        return HostServer.listReply(data);
    }
}
