/*
 * Binds ContentList to ImmediateContent for a beacon's movement content.
 */
package unnamed;

public final class ImmediateContentList extends ContentList<ImmediateContent> {
}
