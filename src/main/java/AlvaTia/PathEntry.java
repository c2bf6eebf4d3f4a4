/*
 * Keeps a list of path prefixes, each a values array of which only the first size elements count.
 * addPath compares a new path with each entry through comparePrefix. With merge on, a path already
 * covered by a shorter entry is dropped, and a shorter path replaces the longer entries it covers.
 */
package AlvaTia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PathEntry {
	public Object[] values;
	public int size;
	
	/**
	 * Joins the first size values with dots, e.g. {a, b, 3} gives "a.b.3".
	 */
	public String toDotted() {
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<this.size; i++) {
			if(builder.length() > 0) {
				builder.append(".");
			}
			builder.append(this.values[i]);
		}
		return builder.toString();
	}
	
	/**
	 * Example with merge on: entries [a.b.c, a.b.d] plus a.b turn the first entry into a.b and
	 * remove the second, while adding a.b.c.e changes nothing. Without merge, only an exact match
	 * is ignored and any other path is appended.
	 */
	public static void addPath(List<PathEntry> entries, Object[] path, int length, boolean merge, boolean ignoreCase) {
		ArrayList<PathEntry> removed = null;
		int matches = 0;
		for(int i=0; i<entries.size(); i++) {
			PathEntry entry = (PathEntry)entries.get(i);
			int result = comparePrefix(entry.values, entry.size, path, length, ignoreCase);
			if(result != Integer.MIN_VALUE) {
				if(result == 0) {
					return;
				} else if(result == -1 && merge) {
					return;
				} else if(result == Integer.MAX_VALUE && merge) {
					// Only the first covered entry is reused for the new path. Later covered
					// entries are collected and removed after the loop, because removing them
					// inside the index loop would skip entries.
					if(matches == 0) {
						entry.values = path;
						entry.size = length;
					}
					matches++;
					if(matches > 1) {
						if(removed == null) {
							removed = new ArrayList<PathEntry>();
						}
						removed.add(entry);
					}
				}
			}
		}
		if(matches > 0) {
			if(removed != null) {
				Iterator<PathEntry> iterator = removed.iterator();
				while(iterator.hasNext()) {
					// Removal goes by equals, which PathEntry does not override, so exactly the
					// collected objects are removed.
					entries.remove(iterator.next());
				}
			}
		} else {
			PathEntry added = new PathEntry();
			added.values = path;
			added.size = length;
			entries.add(added);
		}
	}
	
	/**
	 * Returns Integer.MIN_VALUE when the paths differ within their common length, 0 when they are
	 * equal, -1 when left is a proper prefix of right, and Integer.MAX_VALUE when right is a
	 * proper prefix of left. An empty path counts as a prefix of any other path. Elements are
	 * compared as strings, so within the compared range they must be non-null.
	 */
	private static int comparePrefix(Object[] left, int leftSize, Object[] right, int rightSize, boolean ignoreCase) {
		int leftIndex = 0;
		int rightIndex = 0;
		if(leftSize != 0 && rightSize != 0) {
			while(leftIndex != leftSize && rightIndex != rightSize) {
				String leftPart = left[leftIndex] instanceof String ? (String)left[leftIndex] : left[leftIndex].toString();
				String rightPart = right[rightIndex] instanceof String ? (String)right[rightIndex] : right[rightIndex].toString();
				if((ignoreCase && !StringUtils.equalsIgnoreCase(leftPart, rightPart)) || (!ignoreCase && !leftPart.equals(rightPart))) {
					break;
				}
				leftIndex++;
				rightIndex++;
			}
			if(leftIndex < leftSize && rightIndex < rightSize) {
				return Integer.MIN_VALUE;
			} else if(leftIndex == leftSize && rightIndex == rightSize) {
				return 0;
			} else if(leftIndex == leftSize) {
				return -1;
			} else {
				return Integer.MAX_VALUE;
			}
		} else if(leftSize > rightSize) {
			return Integer.MAX_VALUE;
		} else if(leftSize < rightSize) {
			return -1;
		}
		return 0;
	}
}
