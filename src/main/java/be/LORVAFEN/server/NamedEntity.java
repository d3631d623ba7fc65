/*
 * Holds three names set at construction, an entity name plus a secondary and a tertiary name, and
 * exposes them only through getters.
 */
package be.LORVAFEN.server;

class NamedEntity {

    private String entityName;

    private String secondaryName;

    private String tertiaryName;

    NamedEntity(String entity, String subEntity, String subName) {
        entityName = entity;
        secondaryName = subEntity;
        tertiaryName = subName;
    }

    String getSecondaryName() {
        return secondaryName;
    }

    String getEntityName() {
        return entityName;
    }

    String getTertiaryName() {
        return tertiaryName;
    }

}
