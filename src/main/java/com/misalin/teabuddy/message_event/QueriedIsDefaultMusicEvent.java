/*
 * Empty event; no query result value is carried in it.
 */
package com.misalin.teabuddy.message_event;

public class QueriedIsDefaultMusicEvent {

    public QueriedIsDefaultMusicEvent() {

    }
}
