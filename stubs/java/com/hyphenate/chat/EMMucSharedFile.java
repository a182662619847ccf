// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// a group shared file. Only the type is used (in EMGroupChangeListener); the relay has no shared
// files.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
