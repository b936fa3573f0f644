/*
 * Builds, once, reflective lookup tables that turn message ids into readable names. The
 * constructor walks the classes nested in PacketListener.MessageKinds, recording each one's MASK
 * under its simple name and every public Integer field under its field name; describeHeader then
 * combines a request or response prefix, the field name for the id and a matching mask name.
 */
package com.welrira.net.protocol;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class MessageNames {
    public static MessageNames instance = new MessageNames();
    Map<Integer, String> namesByMask;
    Map<Integer, String> namesByValue;
    final int readMask;
    final int writeMask;

    private MessageNames() {
        this.namesByMask = new HashMap();
        this.namesByValue = new HashMap();
        Class<?>[] messageKinds = PacketListener.MessageKinds.class.getDeclaredClasses();
        this.readMask = 65536;
        this.writeMask = 131072;

        for (Class<?> cls : messageKinds) {
            // Request and Response get no MASK lookup; every kind, those two included, still has
            // its own fields registered below.
            if (cls != PacketListener.MessageKinds.Request.class && cls != PacketListener.MessageKinds.Response.class) {
                // A kind without a public MASK skips its nested classes but not its own fields.
                try {
                    Object value = cls.getField("MASK").get(cls);
                    if (value instanceof Integer) {
                        this.namesByMask.put((Integer) value, cls.getSimpleName());
                    }

                    Class<?>[] nested = cls.getDeclaredClasses();
                    for (Class<?> inner : nested) {
                        this.registerClass(inner);
                    }
                } catch (NoSuchFieldException | IllegalAccessException ignored) {
                }
            }

            this.registerClass(cls);
        }

    }

    private void registerClass(Class<?> cls) {
        Field[] fields = cls.getFields();
        for (Field f : fields) {
            try {
                if (f.get(cls) instanceof Integer) {
                    // Duplicate values overwrite earlier entries, so the last field registered
                    // wins.
                    this.namesByValue.put((Integer) f.get(cls), f.getName());
                }
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    private String maskName(Integer mask) {
        for (Integer maskValue : this.namesByMask.keySet()) {
            // The first mask sharing a bit with the id wins; HashMap order decides when several
            // do.
            if ((mask & maskValue) != 0) {
                return "(" + this.namesByMask.get(maskValue) + ")";
            }
        }
        return "";
    }

    public static String describe(Packet message) {
        return describeHeader(message.header);
    }

    public static String describeHeader(Packet.MessageHeader header) {
        int messageId = header.messageId;
        String kind = (messageId & instance.readMask) != 0 ? "REQ" : ((messageId & instance.writeMask) != 0 ? "RES" : "");
        // The name lookup uses the full id including flag bits; an id with no entry prints as
        // null.
        return kind + "_" + instance.namesByValue.get(messageId) + instance.maskName(messageId);
    }
}
