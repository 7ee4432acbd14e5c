/*
 * Base class whose four audit columns are filled in by Spring Data's auditing listener rather than
 * by application code. Subclass entities inherit the columns into their own tables.
 */
package technology.touchmars.template.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Data;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
@Data
public class AuditableBaseEntity {
    /**
     * Set on insert and refreshed on every update.
     */
    @LastModifiedDate
    @Column(name = "modified_dt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDt;

    /**
     * Holds the current auditor as a string, and stays null when no auditor is available.
     */
    @LastModifiedBy
    @Column(name = "modified_by")
    private String modifiedBy;

    /**
     * Set once, when the entity is first persisted.
     */
    @CreatedDate
    @Column(name="created_dt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDt;

    @CreatedBy
    @Column(name = "created_by")
    private String createdBy;

}
