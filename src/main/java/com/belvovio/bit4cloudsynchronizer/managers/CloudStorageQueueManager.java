/*
 * Owns the upload and delete queues, fills both from Bit4CloudSyncStorage at construction, and
 * writes a whole queue back to that storage after each single-item change or clear, holding that
 * queue object's lock meanwhile. CloudStorageManager uses the package-private getters and dequeue
 * methods during a sync run, while enqueue and cleanQueues are public.
 */
package com.belvovio.bit4cloudsynchronizer.managers;

import com.belvovio.bit4cloudsynchronizer.handlers.CloudStorageDeleteQueue;
import com.belvovio.bit4cloudsynchronizer.handlers.CloudStorageUploadQueue;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage;

import java.util.LinkedList;
import java.util.Queue;

public class CloudStorageQueueManager {

    private final CloudStorageUploadQueue uploadQueue = new CloudStorageUploadQueue();
    private final CloudStorageDeleteQueue deleteQueue = new CloudStorageDeleteQueue();
    private Bit4CloudSyncStorage preferences;

    public CloudStorageQueueManager(Bit4CloudSyncStorage bit4CloudSyncStorage) {
        this.preferences = bit4CloudSyncStorage;
        // The list overloads drop duplicate stored paths while loading.
        uploadQueue.enqueue(this.preferences.getUploadQueue());
        deleteQueue.enqueue(this.preferences.getDeleteQueue());
    }

    /**
     * Both getters return the live lists; CloudStorageManager iterates copies because dequeue
     * changes them.
     */
    LinkedList<String> getDeleteQueue() {
        return this.deleteQueue.getDeleteQueue();
    }

    Queue<String> getUploadQueue() {
        return this.uploadQueue.getUploadQueue();
    }

    /**
     * Neither locks nor persists, so these items reach storage only with the next single-item
     * change.
     */
    public void enqueueUpload(LinkedList<String> items) {
        this.uploadQueue.enqueue(items);
    }

    public void enqueueUpload(String item) {
        synchronized (this.uploadQueue) {
            this.uploadQueue.enqueue(item);
            this.preferences.setUploadQueue(this.uploadQueue.getUploadQueue());
        }
    }

    /**
     * Removes only the head, so callers must process items in queue order.
     */
    void dequeueUpload() {
        synchronized (this.uploadQueue) {
            this.uploadQueue.dequeue();
            this.preferences.setUploadQueue(this.uploadQueue.getUploadQueue());
        }
    }

    public void enqueueDelete(String item) {
        synchronized (this.deleteQueue) {
            this.deleteQueue.enqueue(item);
            this.preferences.setDeleteQueue(this.deleteQueue.getDeleteQueue());
        }
    }

    void dequeueDelete() {
        synchronized (this.deleteQueue) {
            this.deleteQueue.dequeue();
            this.preferences.setDeleteQueue(this.deleteQueue.getDeleteQueue());
        }
    }

    /**
     * Each queue is cleared and saved empty under its own lock, taken one after the other.
     */
    public void cleanQueues() {
        synchronized (this.deleteQueue) {
            this.deleteQueue.getDeleteQueue().clear();
            this.preferences.setDeleteQueue(this.deleteQueue.getDeleteQueue());
        }
        synchronized (this.uploadQueue) {
            this.uploadQueue.getUploadQueue().clear();
            this.preferences.setUploadQueue(this.uploadQueue.getUploadQueue());
        }
    }
}
