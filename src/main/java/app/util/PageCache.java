/*
 * Keeps up to 30 JsRoot entries by key in least-recently-used order, shared through a lazily
 * created singleton. The map holds the entries, and the deque holds the keys with the most recent
 * first. get and put move a key to the front, put drops the last key once the map exceeds 30, and
 * remove deletes the key from both.
 */
package app.util;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.script.JsRoot;

public class PageCache {
    public static volatile PageCache instance;
    public Map<String, Entry> cache;
    public Deque<String> keyOrder;

    // 双重检查锁定实现线程安全的单例
    public static PageCache getInstance() {
        if (instance == null) {
            synchronized (PageCache.class) {
                if (instance == null) {
                    instance = new PageCache();
                }
            }
        }
        return instance;
    }

    public PageCache() {
        this.cache = new ConcurrentHashMap<>();
        this.keyOrder = new ConcurrentLinkedDeque<>();
    }

    // 查询方法
    public Entry get(String key) {
        Entry node = cache.get(key);
        if (node != null) {
            moveToFront(key);
        }
        return node;
    }

    // 放入方法
    public boolean put(String key, JsRoot value, int hash) {
        cache.put(key, new Entry(value,hash));
        // 记录访问顺序，超出容量时淘汰最久未使用的
        moveToFront(key);
        // Adding a 31st distinct key evicts the key at the back, the one least recently read or
        // written. Replacing an existing key only moves it to the front.
        if (cache.size() > 30) {
            String lastKey = keyOrder.removeLast();
            cache.remove(lastKey);
        }
        return true;
    }

    public final void moveToFront(String key) {
        keyOrder.remove(key);
        keyOrder.addFirst(key);
    }

    public void remove(String path) {
        cache.remove(path);
        keyOrder.remove(path);
    }

    public static class Entry{
        public JsRoot value;
        /**
         * Filled from the hash argument of put.
         */
        public int version;
        public Entry(JsRoot value, int version) {
            this.value = value;
            this.version = version;
        }
    };
}
