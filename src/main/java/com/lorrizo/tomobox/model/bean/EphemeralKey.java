/*
 * Read-only model filled by Gson: field names are the JSON keys and there are no setters, so
 * values come only from deserialization. Keys missing from the JSON leave object fields null and
 * primitive fields at 0 or false.
 */
package com.lorrizo.tomobox.model.bean;

import java.util.List;

/**
 * The realtime session Unity passes to StartConnect (its ephemeralKey JSON), read with Gson: the
 * key for the SDP exchange and the settings sent back in session.update.
 */
public class EphemeralKey {
    private String model;
    /**
     * Null when the JSON has no client_secret object.
     */
    private ClientSecretBean client_secret;
    private List<String> modalities;
    private String voice;
    private String instructions;
    private String input_audio_format;
    private String output_audio_format;
    private InputAudioTranscriptionBean input_audio_transcription;
    private TurnDetectionBean turn_detection;
    private String tool_choice;
    /**
     * Primitive, so a missing temperature reads as 0.0; speed below behaves the same.
     */
    private double temperature;
    /** A number, or "inf". */
    private Object max_response_output_tokens;
    private double speed;
    /** "auto", or an object. */
    private Object tracing;
    /**
     * Each tool arrives as whatever Gson builds for the element, a map for a JSON object.
     */
    private List<Object> tools;

    public String getModel() { return model; }
    public ClientSecretBean getClient_secret() { return client_secret; }
    public List<String> getModalities() { return modalities; }
    public String getVoice() { return voice; }
    public String getInstructions() { return instructions; }
    public String getInput_audio_format() { return input_audio_format; }
    public String getOutput_audio_format() { return output_audio_format; }
    public InputAudioTranscriptionBean getInput_audio_transcription() { return input_audio_transcription; }
    public TurnDetectionBean getTurn_detection() { return turn_detection; }
    public String getTool_choice() { return tool_choice; }
    public double getTemperature() { return temperature; }
    /**
     * With the field typed Object, Gson yields a Double for a number (4096 becomes 4096.0) and a
     * String for "inf".
     */
    public Object getMax_response_output_tokens() { return max_response_output_tokens; }
    public double getSpeed() { return speed; }
    /**
     * Gson gives a String for "auto" and a map for an object.
     */
    public Object getTracing() { return tracing; }
    public List<Object> getTools() { return tools; }

    public static class ClientSecretBean {
        private String value;

        public String getValue() { return value; }
    }

    public static class InputAudioTranscriptionBean {
        private String model;
        private String language;
        private String prompt;

        public String getModel() { return model; }
        public String getLanguage() { return language; }
        public String getPrompt() { return prompt; }
    }

    public static class TurnDetectionBean {
        private String type;
        private double threshold;
        private int prefix_padding_ms;
        private int silence_duration_ms;
        /**
         * Boxed unlike the other durations, so an absent idle_timeout_ms stays null instead of
         * becoming 0.
         */
        private Integer idle_timeout_ms;
        /**
         * Both flags read false when their keys are absent.
         */
        private boolean create_response;
        private boolean interrupt_response;

        public String getType() { return type; }
        public double getThreshold() { return threshold; }
        public int getPrefix_padding_ms() { return prefix_padding_ms; }
        public int getSilence_duration_ms() { return silence_duration_ms; }
        public Integer getIdle_timeout_ms() { return idle_timeout_ms; }
        public boolean isCreate_response() { return create_response; }
        public boolean isInterrupt_response() { return interrupt_response; }
    }
}
