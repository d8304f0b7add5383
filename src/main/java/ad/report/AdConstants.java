/*
 * Empty final class with no fields, methods or declared constructor.
 */
package ad.report;

public final class AdConstants {
}
