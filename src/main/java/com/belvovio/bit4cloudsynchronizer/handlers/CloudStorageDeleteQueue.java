/*
 * Keeps paths awaiting removal from the cloud in first-in, first-out order; the live list is
 * returned so callers can read, copy or clear it.
 */
package com.belvovio.bit4cloudsynchronizer.handlers;

import java.util.LinkedList;

public class CloudStorageDeleteQueue {
    private LinkedList<String> FIFO = new LinkedList<>();

    public LinkedList<String> getDeleteQueue() {
        return this.FIFO;
    }

    /**
     * Unlike the list overload, this adds the path even if it is already queued.
     */
    public void enqueue(String item) {
        this.FIFO.add(item);
    }

    public void enqueue(LinkedList<String> items) {
        for (String el : items) {
            if (!this.FIFO.contains(el))
                this.FIFO.add(el);
        }
    }

    public void dequeue() {
        if (!FIFO.isEmpty()) {
            FIFO.removeFirst();
        }
    }
}
