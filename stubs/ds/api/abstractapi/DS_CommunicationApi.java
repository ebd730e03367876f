/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The one wire form of every API: an object's public fields whose names start with a prefix
 * ("req" for a request, "resp" for a response, all fields of a list item), in the order of their
 * names, each as its type is written below. Big-endian numbers; a string as its char count (-1
 * for null) and chars; a byte array as its length (-1 for null) and bytes; a date as its
 * milliseconds (Long.MIN_VALUE for null).
 */
public class DS_CommunicationApi
{
   public static int receive_int(DS_Communicator connection) throws IOException
   {
      return connection.in.readInt();
   }
   
   public static long receive_long(DS_Communicator connection) throws IOException
   {
      return connection.in.readLong();
   }
   
   static List<Field> fields(Class<?> type, String prefix)
   {
      List<Field> result = new ArrayList<Field>();
      for (Field f : type.getFields())
         if (!Modifier.isStatic(f.getModifiers()) && f.getName().startsWith(prefix))
            result.add(f);
      result.sort(Comparator.comparing(Field::getName));
      return result;
   }
   
   static void writeFields(DataOutputStream out, Object o, String prefix) throws IOException
   {
      try
      {
         for (Field f : fields(o.getClass(), prefix))
            writeValue(out, f.getType(), f.get(o));
      }
      catch (IllegalAccessException ex)
      {  throw new IOException(ex); }
   }
   
   static void readFields(DataInputStream in, Object o, String prefix) throws IOException
   {
      try
      {
         for (Field f : fields(o.getClass(), prefix))
            f.set(o, readValue(in, f.getType()));
      }
      catch (IllegalAccessException ex)
      {  throw new IOException(ex); }
   }
   
   static int sizeOf(Object o, String prefix)
   {
      try
      {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         writeFields(new DataOutputStream(bytes), o, prefix);
         return bytes.size();
      }
      catch (IOException ex)
      {  throw new IllegalStateException(ex); }
   }
   
   static void writeValue(DataOutputStream out, Class<?> type, Object v) throws IOException
   {
      if (type == int.class) out.writeInt((Integer) v);
      else if (type == long.class) out.writeLong((Long) v);
      else if (type == short.class) out.writeShort((Short) v);
      else if (type == boolean.class) out.writeBoolean((Boolean) v);
      else if (type == double.class) out.writeDouble((Double) v);
      else if (type == Date.class) out.writeLong(v == null ? Long.MIN_VALUE : ((Date) v).getTime());
      else if (type == String.class)
      {
         out.writeInt(v == null ? -1 : ((String) v).length());
         if (v != null) out.writeChars((String) v);
      }
      else if (type == byte[].class)
      {
         out.writeInt(v == null ? -1 : ((byte[]) v).length);
         if (v != null) out.write((byte[]) v);
      }
      else throw new IOException("No wire form for " + type);
   }
   
   static Object readValue(DataInputStream in, Class<?> type) throws IOException
   {
      if (type == int.class) return in.readInt();
      if (type == long.class) return in.readLong();
      if (type == short.class) return in.readShort();
      if (type == boolean.class) return in.readBoolean();
      if (type == double.class) return in.readDouble();
      if (type == Date.class)
      {
         long ms = in.readLong();
         return ms == Long.MIN_VALUE ? null : new Date(ms);
      }
      if (type == String.class)
      {
         int n = in.readInt();
         if (n < 0) return null;
         char[] chars = new char[n];
         for (int i = 0; i < n; i++) chars[i] = in.readChar();
         return new String(chars);
      }
      if (type == byte[].class)
      {
         int n = in.readInt();
         if (n < 0) return null;
         byte[] b = new byte[n];
         in.readFully(b);
         return b;
      }
      throw new IOException("No wire form for " + type);
   }
}
