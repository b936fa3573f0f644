/*
 * Stores typed values under String keys in a key-sorted map, with typed getters, two printers and
 * value-based equality. Primitive puts store straight into the map. The other puts go through
 * putObject, which removes the key on a null value, turns providers into bags, and rejects any
 * value that is not a wrapper, a String, a bag or an array of these. Getters cast whatever
 * getObject returns. Because keys stay sorted, toString, toNestedString, hashCode and equals all
 * visit entries in the same key order, and equals relies on that to compare two bags in one pass.
 */
package com.welrira.model.storage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class PropertyBag implements BagHolder {
   /**
    * Keys are kept in natural String order, and hashCode and equals depend on this iteration
    * order.
    */
   private final SortedMap<String, Object> map;

   public PropertyBag() {
      // Sorted map that refuses null keys
      this.map = new TreeMap() {
         @Override
         public Object put(Object key, Object value) {
            // A key that is not a String fails this cast with ClassCastException before the null
            // check runs.
            String k = (String)key;
            if(k == null) {
               throw new NullPointerException();
            } else {
               return super.put(k, value);
            }
         }
      };
   }

   /**
    * Copies the other bag's entries into a fresh map, but the values themselves, such as nested
    * bags and arrays, are shared, so changing a nested bag shows through both bags.
    */
   public PropertyBag(PropertyBag other) {
      this();
      this.map.putAll(other.map);
   }

   /**
    * Satisfies BagHolder by returning this same instance, not a copy.
    */
   public final PropertyBag getBag() {
      return this;
   }

   public final int size() {
      return this.map.size();
   }

   /**
    * Live view in key order; hashCode and equals iterate it.
    */
   final Set<Entry<String, Object>> entries() {
      return this.map.entrySet();
   }

   /**
    * The primitive puts box the value and store it directly, returning the key's previous value or
    * null; a null key throws NullPointerException from the overridden put.
    */
   public final Object putBoolean(String key, boolean value) {
      return this.map.put(key, Boolean.valueOf(value));
   }

   public final Object putByte(String key, byte value) {
      return this.map.put(key, Byte.valueOf(value));
   }

   public final Object putShort(String key, short value) {
      return this.map.put(key, Short.valueOf(value));
   }

   public final Object putInt(String key, int value) {
      return this.map.put(key, Integer.valueOf(value));
   }

   public final Object putLong(String key, long value) {
      return this.map.put(key, Long.valueOf(value));
   }

   public final Object putFloat(String key, float value) {
      return this.map.put(key, Float.valueOf(value));
   }

   public final Object putDouble(String key, double value) {
      return this.map.put(key, Double.valueOf(value));
   }

   /**
    * The typed puts for strings and arrays store through putObject, so a null value removes the
    * key.
    */
   public final Object putString(String key, String value) {
      return this.putObject(key, value);
   }

   public final Object putBytes(String key, byte[] value) {
      return this.putObject(key, value);
   }

   /**
    * Stores the bag the provider builds. A null provider removes the key, but a provider whose
    * toBag returns null throws NullPointerException instead of removing it.
    */
   public final Object putBag(String key, PropertyBag.PropertyBagProvider provider) {
      PropertyBag bag = null;
      if(provider != null) {
         bag = provider.toBag();
         if(bag == null) {
            throw new NullPointerException();
         }
      }

      return this.putObject(key, bag);
   }

   /**
    * Nests a bag as it is; a null bag removes the key.
    */
   public final Object putBag(String key, PropertyBag bag) {
      return this.putObject(key, bag);
   }

   /**
    * Builds one bag per provider in array order and stores the resulting PropertyBag array. A null
    * array removes the key and an empty array stores an empty array. A null element or a null
    * toBag result throws NullPointerException before anything is stored.
    */
   public final Object putBags(String key, PropertyBag.PropertyBagProvider[] value) {
      PropertyBag[] bags = null;
      if(value != null) {
         int length = value.length;
         bags = new PropertyBag[length];

         for(int i = 0; i < length; ++i) {
            PropertyBag bag = value[i].toBag();
            if(bag == null) {
               throw new NullPointerException();
            }

            bags[i] = bag;
         }
      }

      return this.putObject(key, bags);
   }

   // A null value removes the key; only wrappers, strings, bags and their arrays are accepted, and
   // a provider or an array of them is stored as its bags
   public final Object putObject(String key, Object value) {
      Object prev;
      // Providers are checked before the whitelist so they are stored as bags. PropertyBag does
      // not implement the provider interface, so a bag passed here falls through to the whitelist
      // as itself.
      if(value instanceof PropertyBag.PropertyBagProvider) {
         return this.putBag(key, (PropertyBag.PropertyBagProvider)value);
      }
      if(value instanceof PropertyBag.PropertyBagProvider[]) {
         return this.putBags(key, (PropertyBag.PropertyBagProvider[])value);
      }
      if(value == null) {
         prev = this.map.remove(key);
      } else if(!(value instanceof Boolean) 
    		  && !(value instanceof boolean[])
    		  && !(value instanceof Byte)
    		  && !(value instanceof byte[])
    		  && !(value instanceof Short)
    		  && !(value instanceof short[])
    		  && !(value instanceof Integer)
    		  && !(value instanceof int[])
    		  && !(value instanceof Long)
    		  && !(value instanceof long[])
    		  && !(value instanceof Float)
    		  && !(value instanceof float[])
    		  && !(value instanceof Double)
    		  && !(value instanceof double[])
    		  && !(value instanceof String)
    		  && !(value instanceof String[])
    		  && !(value instanceof PropertyBag)
    		  && !(value instanceof PropertyBag[])) {
         // For example a Character, a List or an Integer[] (rather than int[]) ends up here.
         throw new IllegalArgumentException();
      } else {
         prev = this.map.put(key, value);
      }
      return prev;
   }

   /**
    * Each typed getter casts the stored value: it returns null for a missing key and throws
    * ClassCastException when the key holds another type, e.g. a value stored with putInt and read
    * through getLong.
    */
   public final Boolean getBoolean(String key) {
      return (Boolean)this.getObject(key);
   }

   public final Byte getByte(String key) {
      return (Byte)this.getObject(key);
   }

   public final Short getShort(String key) {
      return (Short)this.getObject(key);
   }

   public final Integer getInt(String key) {
      return (Integer)this.getObject(key);
   }

   public final Long getLong(String key) {
      return (Long)this.getObject(key);
   }

   public final Float getFloat(String key) {
      return (Float)this.getObject(key);
   }

   public final Double getDouble(String key) {
      return (Double)this.getObject(key);
   }

   public final String getString(String key) {
      return (String)this.getObject(key);
   }

   public final PropertyBag getBag(String key) {
      return (PropertyBag)this.getObject(key);
   }

   public final boolean[] getBooleans(String key) {
      return (boolean[])this.getObject(key);
   }

   public final byte[] getBytes(String key) {
      return (byte[])this.getObject(key);
   }

   public final short[] getShorts(String key) {
      return (short[])this.getObject(key);
   }

   public final int[] getInts(String key) {
      return (int[])this.getObject(key);
   }

   public final long[] getLongs(String key) {
      return (long[])this.getObject(key);
   }

   public final String[] getStrings(String key) {
      return (String[])this.getObject(key);
   }

   public final PropertyBag[] getBags(String key) {
      return (PropertyBag[])this.getObject(key);
   }

   /**
    * Returns the stored object itself, so arrays and nested bags come back by reference and
    * changing them changes this bag.
    */
   public final Object getObject(String key) {
      return this.map.get(key);
   }

   public final boolean containsKey(String key) {
      return this.map.containsKey(key);
   }

   /**
    * Gives a key-and-type summary: nested bags print in full through their own toString, while any
    * other value shows only its simple type name and never its content.
    */
   public final String toString() {
      StringBuilder result = new StringBuilder("{");
      Iterator it = this.map.entrySet().iterator();

      while(true) {
         Entry entry;
         while(it.hasNext()) {
            entry = (Entry)it.next();
            // The length passes 1 only after an entry follows the opening brace, so no separator
            // is written before the first entry.
            if(result.length() > 1) {
               result.append(',').append(' ');
            }

            result.append(entry.getKey()).append('=');
            Object value = entry.getValue();
            if(value instanceof PropertyBag) {
               result.append(value);
            } else {
               String cls = value.getClass().getName();
               String type = cls.substring(cls.lastIndexOf(46) + 1);
               if(cls.startsWith("[L")) {
                  result.append('[').append(type.replace(';', ']'));
               } else if(cls.charAt(0) == 91) {
                  result.append(type).append(']');
               } else {
                  result.append(type);
               }
            }
         }

         return result.append('}').toString();
      }
   }

   /**
    * Prints keys with their actual values, recursing into nested bags and object arrays, where
    * toString shows only types.
    */
   public final String toNestedString() {
      StringBuilder result = new StringBuilder("{");
      Iterator it = this.map.entrySet().iterator();

      while(it.hasNext()) {
         Entry entry = (Entry)it.next();
         if(result.length() > 1) {
            result.append(',').append(' ');
         }

         result.append(entry.getKey()).append('=');
         Object value = entry.getValue();
         this.appendValue(result, value);
      }

      return result.append('}').toString();
   }

   private void appendValue(StringBuilder builder, Object value) {
      if(value instanceof PropertyBag) {
         builder.append(((PropertyBag)value).toNestedString());
      } else if(value instanceof Object[]) {
         builder.append("[");
         Object[] table = (Object[])value;
         boolean first = true;
         Object[] items = table;
         int length = table.length;

         for(int index = 0; index < length; ++index) {
            Object element = items[index];
            if(first) {
               first = false;
            } else {
               builder.append(",");
            }

            this.appendValue(builder, element);
         }

         builder.append("]");
      } else {
         builder.append(value);
      }

   }

   /**
    * Folds each entry in key order as (keyHash + result*31)*31 + deepHashCode of a one-element
    * array holding the value. With one entry this is (k + 31)*31 + (31 + v), and an empty bag
    * hashes to 1. Wrapping the value makes arrays hash by content, which matches equals.
    */
   public final int hashCode() {
      byte prime = 31;
      int result = 1;
      // Reused for every entry so no array is allocated per value.
      Object[] valueTab = new Object[1];
      Iterator it = this.entries().iterator();

      while(it.hasNext()) {
         Entry e = (Entry)it.next();
         valueTab[0] = e.getValue();
         result = (((String)e.getKey()).hashCode() + result * prime) * prime + Arrays.deepHashCode(valueTab);
      }

      return result;
   }

   /**
    * Two bags are equal when they have the same keys and, for each key, values that
    * Arrays.deepEquals accepts, so arrays compare by content and nested bags compare through this
    * same method.
    */
   public final boolean equals(Object obj) {
      boolean result;
      if(this == obj) {
         result = true;
      } else if(obj == null) {
         result = false;
      } else if(this.getClass() != obj.getClass()) {
         result = false;
      } else {
         PropertyBag other = (PropertyBag)obj;
         Iterator thisEntries = this.entries().iterator();
         Iterator otherEntries = other.entries().iterator();
         Object[] thisValueTab = new Object[1];
         Object[] otherValuesTab = new Object[1];

         while(true) {
            // Both entry sets are sorted by key, so walking them in lockstep pairs up matching
            // keys. The first missing key, differing key or differing value ends the walk with
            // false.
            if(thisEntries.hasNext()) {
               Entry tEntry = (Entry)thisEntries.next();
               if(!otherEntries.hasNext()) {
                  return false;
               }

               Entry oEntry = (Entry)otherEntries.next();
               if(!tEntry.getKey().equals(oEntry.getKey())) {
                  return false;
               }

               thisValueTab[0] = tEntry.getValue();
               otherValuesTab[0] = oEntry.getValue();
               if(Arrays.deepEquals(thisValueTab, otherValuesTab)) {
                  continue;
               }

               result = false;
               break;
            }

            // This side is exhausted, so the bags are equal only if the other side is exhausted
            // too; otherwise the other bag has extra keys.
            result = !otherEntries.hasNext();
            break;
         }
      }

      return result;
   }

   /**
    * Lets an object supply a bag to putBag, putBags and putObject, and the bag returned must not
    * be null.
    */
   public interface PropertyBagProvider {
      PropertyBag toBag();
   }
}
