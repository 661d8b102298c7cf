/*
 * Holds the parsed prescription-list response. Gson fills each field from its @SerializedName key:
 * the outer object carries status, message and a list of prescriptions, and each prescription has
 * its booking, doctor, creation text, attachment file name and a nested patient. The status and
 * list getters turn absent values into an empty string and an empty list, so callers can compare
 * and iterate without null checks. Every other getter returns what was parsed, which is null for a
 * missing key.
 */
package com.lantenix.smartmeet.meetdoc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the api/getprescription response:
 * {"status":"true","message":"...","prescription":[{"id":"..","booking_id":"..","doctor_name":"..",
 * "created":"..","attachment":"file.pdf","patient":{"id":"..","name":".."}}]}.
 */
public class GetPrescription {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("prescription")
    private ArrayList<Prescription> prescription;

    /**
     * A missing status key yields an empty string rather than null, so the result can be compared
     * directly.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * When the key was absent, this creates and stores an empty list the first time, so repeated
     * calls return the same list and items added to it stay in this object.
     */
    public ArrayList<Prescription> getPrescription() {
        if (prescription == null) {
            prescription = new ArrayList<>();
        }
        return prescription;
    }

    /**
     * Stores the list as given, null included; the getter will then replace a null with a fresh
     * empty list.
     */
    public void setPrescription(ArrayList<Prescription> prescription) {
        this.prescription = prescription;
    }

    /**
     * One shared prescription (a PDF attachment of a booking).
     */
    public static class Prescription {

        @SerializedName("id")
        private String id;

        @SerializedName("booking_id")
        private String bookingId;

        @SerializedName("doctor_name")
        private String doctorName;

        @SerializedName("created")
        private String created;

        /**
         * File name of the PDF under /attachment/.
         */
        @SerializedName("attachment")
        private String attachment;

        /**
         * Stays null when the response has no patient object; getPatient does not substitute a
         * default.
         */
        @SerializedName("patient")
        private Patient patient;

        /**
         * 1-based number shown in the list; set by the screen, not part of the JSON.
         */
        private transient int position;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBookingId() {
            return bookingId;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public Patient getPatient() {
            return patient;
        }

        public void setPatient(Patient patient) {
            this.patient = patient;
        }

        /**
         * Returns 0 until the screen calls setPosition, since Gson skips transient fields.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * The patient the prescription was written for.
     */
    public static class Patient {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
