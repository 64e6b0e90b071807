// Stand-in for the sub-level physics mod the client reflects into: its entry class holding the helper.
package dev.ryanhcode.sable;

public final class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {
    }
}
