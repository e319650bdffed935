package com.galnefen.fboapps;

/**
 * A message of the voice-search chat; myMessage is true for what the app says.
 */
public class ChatBubble {

    /**
     * Both fields are set only by the constructor, and content is kept as given, null included.
     */
    private String content;
    private boolean myMessage;

    public ChatBubble(String content, boolean myMessage) {
        this.content = content;
        this.myMessage = myMessage;
    }

    public String getContent() {
        return content;
    }

    public boolean myMessage() {
        return myMessage;
    }
}
