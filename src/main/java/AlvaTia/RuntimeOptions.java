package AlvaTia;

import java.util.BitSet;

/**
 * Numbered switches of the script runtime that change how it treats items. None is on by default.
 * <ul>
 * <li>5: a '*' local name matches attributes of any prefix.</li>
 * </ul>
 */
final class RuntimeOptions {
    private static final BitSet enabled = new BitSet();

    static boolean isEnabled(int option) {
        return enabled.get(option);
    }
}
