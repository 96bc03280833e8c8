/*
 * Binds ContentList to PresenceContent for a beacon's time-triggered content.
 */
package unnamed;

public final class PresenceContentList extends ContentList<PresenceContent> {
}
