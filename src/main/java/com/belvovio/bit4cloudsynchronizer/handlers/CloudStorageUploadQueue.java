/*
 * Keeps local file paths awaiting upload in first-in, first-out order; both enqueue methods skip
 * paths already present, and the live list is handed out for reading and clearing.
 */
package com.belvovio.bit4cloudsynchronizer.handlers;

import java.util.LinkedList;

public class CloudStorageUploadQueue {

    private LinkedList<String> FIFO = new LinkedList<>();

    public LinkedList<String> getUploadQueue() {
        return this.FIFO;
    }

    public void enqueue(String item) {
        if (!this.FIFO.contains(item))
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

    /**
     * Removes the first equal entry wherever it sits, not only the head that dequeue takes.
     */
    public void removeItemFromQueue(String item) {
        this.FIFO.remove(item);
    }
}
