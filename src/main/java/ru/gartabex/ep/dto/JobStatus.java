package ru.gartabex.ep.dto;

/**
 * State of a print job. Rows hold either the constant's name or its status name, so findStatus
 * accepts both.
 */
public enum JobStatus {
    PENDING("pending"),
    HELD("held"),
    PROCESSING("processing"),
    STOPPED("stopped"),
    CANCELED("canceled"),
    ABORTED("aborted"),
    COMPLETED("completed");

    private final String statusName;

    JobStatus(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * Returns null when the text names no status.
     */
    public static JobStatus findStatus(String status) {
        for (JobStatus jobStatus : values()) {
            if (jobStatus.name().equalsIgnoreCase(status) || jobStatus.statusName.equalsIgnoreCase(status)) {
                return jobStatus;
            }
        }
        return null;
    }
}
