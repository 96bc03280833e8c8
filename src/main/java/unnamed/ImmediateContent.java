package unnamed;

/**
 * A content that shows as soon as the beacon is at one of its proximities.
 */
public class ImmediateContent extends ApiModel {
}
