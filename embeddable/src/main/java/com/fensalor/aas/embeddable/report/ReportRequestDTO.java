/*
 * A report request built through setters and turned into JSON with Jackson. toJson writes every
 * field, while toSimpleJson writes only the identity and event fields, in a fixed order. Both go
 * through one private helper that turns Jackson's checked exception into an unchecked one. The
 * class-level auto-detect setting lets Jackson read the private fields directly, as the class has
 * no getters.
 */
package com.fensalor.aas.embeddable.report;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * What a report request carries to the report server: the product, its licence and the event.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class ReportRequestDTO {

    /**
     * A single mapper shared by every instance; Jackson's ObjectMapper may be used from several
     * threads for writing once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String productID;
    private String productName;
    private String productVersionNumber;
    private String productVersion;
    private String productBuildVersion;
    private String productDeployPath;
    private String businessPort;
    private String httpsBusinessPort;
    private String monitorPort;
    private String hostIP;
    private String licenseUser;
    private String licenseVer;
    private String licenseDateFrom;
    private String licenseExpiration;
    private int licenseCPUs;
    private int licenseConnection;
    private String eventType;
    private long eventTime;
    private long survivalTime;

    /**
     * Returns an empty request: strings null, numbers 0, until the setters fill them.
     */
    public static ReportRequestDTO createInitInstance() {
        return new ReportRequestDTO();
    }

    /** Every field. */
    public String toJson() {
        // Field names become the JSON keys; unset strings are written as null and unset numbers as
        // 0.
        return write(this);
    }

    /** The fields an event needs: id, event type, event time and survival time. */
    public String toSimpleJson() {
        // LinkedHashMap keeps insertion order, so the output reads
        // {"productID":…,"eventType":…,"eventTime":…,"survivalTime":…}.
        Map<String, Object> event = new LinkedHashMap<String, Object>();
        event.put("productID", productID);
        event.put("eventType", eventType);
        event.put("eventTime", eventTime);
        event.put("survivalTime", survivalTime);
        return write(event);
    }

    private static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // Wrapped so that neither toJson nor toSimpleJson has to declare a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductVersionNumber(String productVersionNumber) {
        this.productVersionNumber = productVersionNumber;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setProductBuildVersion(String productBuildVersion) {
        this.productBuildVersion = productBuildVersion;
    }

    public void setProductDeployPath(String productDeployPath) {
        this.productDeployPath = productDeployPath;
    }

    public void setBusinessPort(String businessPort) {
        this.businessPort = businessPort;
    }

    public void setHttpsBusinessPort(String httpsBusinessPort) {
        this.httpsBusinessPort = httpsBusinessPort;
    }

    public void setMonitorPort(String monitorPort) {
        this.monitorPort = monitorPort;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public void setLicenseUser(String licenseUser) {
        this.licenseUser = licenseUser;
    }

    public void setLicenseVer(String licenseVer) {
        this.licenseVer = licenseVer;
    }

    public void setLicenseDateFrom(String licenseDateFrom) {
        this.licenseDateFrom = licenseDateFrom;
    }

    public void setLicenseExpiration(String licenseExpiration) {
        this.licenseExpiration = licenseExpiration;
    }

    public void setLicenseCPUs(int licenseCPUs) {
        this.licenseCPUs = licenseCPUs;
    }

    public void setLicenseConnection(int licenseConnection) {
        this.licenseConnection = licenseConnection;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setSurvivalTime(long survivalTime) {
        this.survivalTime = survivalTime;
    }
}
