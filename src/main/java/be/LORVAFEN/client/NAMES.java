package be.LORVAFEN.client;

/**
 * Groups the catalog name constants, so that callers may write NAMES.ATTRIBUTENAMES.X as well as
 * NAMES$ATTRIBUTENAMES.X. The groups are fields holding an instance of the constant interface, not
 * nested types: a nested type NAMES.ATTRIBUTENAMES would have the binary name NAMES$ATTRIBUTENAMES,
 * which the top-level constant interface already has. A file that wants the group under its short
 * name imports it with import static.
 */
public interface NAMES {
	/**
	 * The anonymous class adds no members; NAMES.ATTRIBUTENAMES.X reads the static constant X
	 * through this instance.
	 */
	NAMES$ATTRIBUTENAMES ATTRIBUTENAMES = new NAMES$ATTRIBUTENAMES() {
	};

	NAMES$VARIOUSNAMES VARIOUSNAMES = new NAMES$VARIOUSNAMES() {
	};
}
