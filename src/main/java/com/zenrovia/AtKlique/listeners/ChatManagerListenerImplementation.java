package com.zenrovia.AtKlique.listeners;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;

/*
 * Implementation of ChatManagerListener interface to give a callback when
 * chat is created. It attaches CustomMessageListener to the chat.
 */
public class ChatManagerListenerImplementation implements ChatManagerListener
{
    @Override
    public void chatCreated(Chat chat, boolean createdLocally)
    {
        // A new listener is made per chat, so each chat keeps its own last handled packet id for
        // duplicate checks.
        MessageListener messageListener = new CustomMessageListener();
        chat.addMessageListener(messageListener);
    }
}
