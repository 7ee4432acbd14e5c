package technology.touchmars.template.model;

/**
 * A user account of the template; its audit columns come from AuditableBaseEntity.
 */
public class TouchUser extends AuditableBaseEntity {
}
