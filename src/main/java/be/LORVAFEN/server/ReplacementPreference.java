/*
 * Fixed set of six preference values compared by their code, each with an inverse. Replaced-by and
 * replaces swap, must-follow and must-precede swap, and no-preference and skip-both map to
 * themselves.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.InternalErrorException;

/**
 * Replacement preference between two items, with its inverse.
 */
final class ReplacementPreference {

  private final static short CODE_MUST_FOLLOW = 4;
  private final static short CODE_MUST_PRECEDE = 5;
  private final static short CODE_NO_PREFERENCE = 1;
  private final static short CODE_REPLACED_BY = 2;
  private final static short CODE_REPLACES = 3;
  private final static short CODE_SKIP_BOTH = 6;

  /**
   * Indexed by code minus one, so the order must follow codes 1 to 6: code 4, MUST_FOLLOW, reads
   * entry 3, Must follow.
   */
  private final static String[] DESCRIPTIONS = new String[]{
    "No preference"
    , "Replaced by"
    , "Replaces"
    , "Must follow"
    , "Must precede"
    , "Skip both"
  };

  final static ReplacementPreference MUST_FOLLOW = new ReplacementPreference(CODE_MUST_FOLLOW);

  final static ReplacementPreference MUST_PRECEDE = new ReplacementPreference(CODE_MUST_PRECEDE);

  final static ReplacementPreference NO_PREFERENCE = new ReplacementPreference(CODE_NO_PREFERENCE);

  final static ReplacementPreference REPLACED_BY = new ReplacementPreference(CODE_REPLACED_BY);

  final static ReplacementPreference REPLACES = new ReplacementPreference(CODE_REPLACES);

  final static ReplacementPreference SKIP_BOTH = new ReplacementPreference(CODE_SKIP_BOTH);

  private short code;

  /**
   * The constructor is private, so the six constants are the only instances.
   */
  private ReplacementPreference(short p_code) {
    code = p_code;
  }

  ReplacementPreference inverse() {
    switch (code) {
      case CODE_NO_PREFERENCE:
        return NO_PREFERENCE;
      case CODE_REPLACED_BY:
        return REPLACES;
      case CODE_REPLACES:
        return REPLACED_BY;
      case CODE_MUST_FOLLOW:
        return MUST_PRECEDE;
      case CODE_MUST_PRECEDE:
        return MUST_FOLLOW;
      case CODE_SKIP_BOTH:
        return SKIP_BOTH;
      default:
        // Reached only for a code outside 1 to 6, which none of the six constants hold.
        throw new InternalErrorException();
    }
  }

  @Override
  public boolean equals(Object p_other) {
    if (p_other instanceof ReplacementPreference) {
      // Equality and hashCode both rest on code alone, so equal values share a hash.
      if (code == ((ReplacementPreference)p_other).code)
        return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return code;
  }

  @Override
  public String toString() {
    return DESCRIPTIONS[code - 1];
  }
}
