/*
 * Holds a module's name with two version numbers, an int and a long, fixed at construction.
 */
package app.sign.verify;

final class ModuleInfo {
    final String name;
    final int oldVersion;
    final long version;

    ModuleInfo(String name, int oldVersion, long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }
}
