package app.comparator;

import java.util.Comparator;

import app.model.CacheEntry;

/**
 * Orders sub numbers by their sequence ("1".."4"), so "小号1" comes first.
 */
public class SerialItemComparator implements Comparator<CacheEntry> {
    @Override
    public int compare(CacheEntry first, CacheEntry second) {
        return first.getSeqNo().compareTo(second.getSeqNo());
    }
}
