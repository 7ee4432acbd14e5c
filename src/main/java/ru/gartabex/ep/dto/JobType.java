package ru.gartabex.ep.dto;

/**
 * Kind of a print job. Rows hold either the constant's name or its type name, so findType accepts
 * both.
 */
public enum JobType {
    PRINT("print"),
    COPY("copy"),
    SCAN("scan"),
    FAX("fax");

    private final String typeName;

    JobType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns null when the text names no type.
     */
    public static JobType findType(String type) {
        for (JobType jobType : values()) {
            if (jobType.name().equalsIgnoreCase(type) || jobType.typeName.equalsIgnoreCase(type)) {
                return jobType;
            }
        }
        return null;
    }
}
