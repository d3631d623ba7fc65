package be.LORVAFEN.typeimplementations;

/**
 * Enum to show the state of a building PNF (should be a full PNF relation).
 */
enum PNFState {
    /** NO changes were being applied, everything is OK */
    OK,
    /** Could be intersectable (= raw normalization needs to be applied */
    INTERSECTABLE,
    /** Could be rearrangeable (if another relation is inserted). */
    REARRANGEABLE;
}
