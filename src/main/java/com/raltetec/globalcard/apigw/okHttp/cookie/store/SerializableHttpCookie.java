/*
 * Wraps an OkHttp Cookie so that it can pass through Java serialization. writeObject flattens the
 * cookie's fields into the stream, and readObject rebuilds a new Cookie from them into
 * clientCookie. getCookie returns the rebuilt cookie when there is one, otherwise the cookie given
 * to the constructor.
 */
package com.raltetec.globalcard.apigw.okHttp.cookie.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableHttpCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;
    /**
     * Only readObject sets this field, so it stays null on instances built through the
     * constructor.
     */
    private transient Cookie clientCookie;
    /**
     * The field is transient, so on a deserialized instance it keeps its default of null and
     * getCookie must rely on clientCookie.
     */
    private final transient Cookie cookie;
    public  SerializableHttpCookie(Cookie cookie){
        this.cookie = cookie;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent flag is read but not applied to the builder
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // Host-only cookies keep that flag by passing the domain to hostOnlyDomain rather than to
        // domain.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder ;

        clientCookie = builder.build();


    }

    /**
     * readObject must read the values in this exact order: name, value, expiresAt, domain and
     * path, then the secure, httpOnly, hostOnly and persistent booleans.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    public Cookie getCookie(){
        Cookie bestCookie = cookie;
        if (clientCookie != null){
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

}
