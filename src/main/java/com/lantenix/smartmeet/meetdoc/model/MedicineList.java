package com.lantenix.smartmeet.meetdoc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the api/getmedicine response:
 * {"status":"true","message":"...","data":[{"medicine":"Paracetamol","med_code":"P001"}]}.
 */
public class MedicineList {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * Catalogue rows in server order; never null after parsing through the getter.
     */
    @SerializedName("data")
    private ArrayList<Data> data;

    public String getStatus() {
        // A missing "status" reads as an empty string, never null, just as in GetPrescription.
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        // Null when the response has no "message".
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Data> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * One medicine: its display name and the code sent back as "med_no" when a prescription is saved.
     */
    public static class Data {

        @SerializedName("medicine")
        private String medicine;

        @SerializedName("med_code")
        private String medCode;

        public String getMedicine() {
            // An absent name reads as an empty string, so list text never shows "null".
            return medicine == null ? "" : medicine;
        }

        public void setMedicine(String medicine) {
            this.medicine = medicine;
        }

        public String getMedCode() {
            // An absent code reads as "", so a saved prescription sends "" as med_no rather than
            // null.
            return medCode == null ? "" : medCode;
        }

        public void setMedCode(String medCode) {
            this.medCode = medCode;
        }
    }
}
