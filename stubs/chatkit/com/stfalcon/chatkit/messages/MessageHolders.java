// Stand-in for ChatKit's MessageHolders (com.stfalcon.chatkit is not served), written from this app's callers.
// The holder bases look their views up with the app's own ids (com.taldarel.ptd.R.id.bubble, messageText,
// messageTime, messageUserAvatar, image), since the stand-in ships no layouts of its own.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.taldarel.ptd.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class MessageHolders {

    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static final class Config {
        final Class<?> holder;
        final int layout;

        Config(Class<?> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static final class ContentType {
        final byte type;
        final Config incoming;
        final Config outgoing;
        final ContentChecker<IMessage> checker;

        ContentType(byte type, Config incoming, Config outgoing, ContentChecker<IMessage> checker) {
            this.type = type;
            this.incoming = incoming;
            this.outgoing = outgoing;
            this.checker = checker;
        }
    }

    // View types 0..3 are incoming text, outgoing text, incoming image, outgoing image;
    // content type i takes 4 + 2i (incoming) and 5 + 2i (outgoing).
    private final Config[] defaults = new Config[4];
    private final List<ContentType> contentTypes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public void registerContentType(byte type, Class<?> incomingHolder, int incomingLayout,
                                    Class<?> outgoingHolder, int outgoingLayout, ContentChecker<?> checker) {
        // Any byte, 0 included, is accepted here; ChatKit's registerContentType throws
        // IllegalArgumentException for content type 0.
        contentTypes.add(new ContentType(type, new Config(incomingHolder, incomingLayout),
                new Config(outgoingHolder, outgoingLayout), (ContentChecker<IMessage>) checker));
    }

    public void setIncomingTextConfig(Class<?> holder, int layout) {
        defaults[0] = new Config(holder, layout);
    }

    public void setOutcomingTextConfig(Class<?> holder, int layout) {
        defaults[1] = new Config(holder, layout);
    }

    public void setIncomingImageHolder(Class<?> holder, int layout) {
        defaults[2] = new Config(holder, layout);
    }

    public void setOutcomingImageConfig(Class<?> holder, int layout) {
        defaults[3] = new Config(holder, layout);
    }

    int getViewType(IMessage message, String senderId) {
        IUser user = message.getUser();
        int outgoing = user != null && user.getId() != null && user.getId().equals(senderId) ? 1 : 0;
        // Registered content types win, in registration order; then an image with a url; else text.
        for (int i = 0; i < contentTypes.size(); i++) {
            ContentType ct = contentTypes.get(i);
            if (ct.checker.hasContentFor(message, ct.type)) return 4 + 2 * i + outgoing;
        }
        if (message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null) {
            return 2 + outgoing;
        }
        return outgoing;
    }

    BaseMessageViewHolder<?> createHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        Config config;
        if (viewType < 4) {
            config = defaults[viewType];
        } else {
            ContentType ct = contentTypes.get((viewType - 4) / 2);
            config = viewType % 2 == 0 ? ct.incoming : ct.outgoing;
        }
        if (config == null) throw new IllegalStateException("No holder configured for view type " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        BaseMessageViewHolder<?> holder;
        try {
            Constructor<?> constructor = config.holder.getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            // Every holder is built with a null payload; ChatKit passes on the payload given with
            // the holder's config.
            holder = (BaseMessageViewHolder<?>) constructor.newInstance(view, null);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(config.holder + " needs a (View, Object) constructor", e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected ImageLoader imageLoader;
        protected ViewGroup bubble;
        protected TextView text;
        protected TextView time;
        protected ImageView image;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
            image = itemView.findViewById(R.id.image);
        }

        public void onBind(MESSAGE message) {
            if (message == null) return;
            if (text != null) text.setText(message.getText());
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            if (message instanceof MessageContentType.Image) loadImage(image, ((MessageContentType.Image) message).getImageUrl());
        }

        void loadImage(ImageView view, String url) {
            if (view != null && imageLoader != null) imageLoader.loadImage(view, url, null);
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected ImageView userAvatar;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            // The avatar shows for any non-null url, even with no image loader set; ChatKit's
            // incoming holder also hides it when the url is empty or no image loader is set.
            if (message != null && userAvatar != null) {
                String avatar = message.getUser() == null ? null : message.getUser().getAvatar();
                userAvatar.setVisibility(avatar == null ? View.GONE : View.VISIBLE);
                if (avatar != null) loadImage(userAvatar, avatar);
            }
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends IncomingTextMessageViewHolder<MESSAGE> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends OutcomingTextMessageViewHolder<MESSAGE> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }
}
