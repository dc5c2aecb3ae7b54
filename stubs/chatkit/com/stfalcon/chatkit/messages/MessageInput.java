// Stand-in for ChatKit's MessageInput (com.stfalcon.chatkit is not served), written from this app's callers.
// Its children are built in code: an attachment button "+", the text field, a "Send" button.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class MessageInput extends LinearLayout {

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private final EditText messageInput;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, @Nullable AttributeSet attrs) {
        // XML attributes reach only LinearLayout here; ChatKit's MessageInput also reads its hint
        // and button styling from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The + button always shows here; ChatKit hides the attachment button unless an attribute
        // turns it on.
        Button attachment = new Button(context);
        attachment.setText("+");
        attachment.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        messageInput = new EditText(context);
        messageInput.setHint("Type a message");
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> submit());

        addView(attachment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    // Blank text is not sent; the field is cleared only when the listener accepts the input.
    private void submit() {
        String input = messageInput.getText().toString();
        if (input.trim().isEmpty() || inputListener == null) return;
        if (inputListener.onSubmit(input)) messageInput.setText("");
    }
}
