/*
 * Holds named property bags in insertion order, with a name-to-bag index kept alongside. add keeps
 * the list and the index in step and refuses a name it already holds, so each name appears once in
 * both. Position lookups go through the list, and name lookups go through the public index.
 */
package com.welrira.model.storage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class RecordSet {
   /**
    * Entries in insertion order; nameAt and valueAt read positions from this list.
    */
   public final List<RecordSet.Entry> records;
   public final Map<String, PropertyBag> index;

   public RecordSet() {
      this.records = new Vector<RecordSet.Entry>();
      this.index = new Hashtable<String, PropertyBag>();
   }

   public RecordSet(String dn, PropertyBag record) {
      this();
      this.add(dn, record);
   }

   /**
    * Silently skips a null name or a null bag. A name already in the index throws
    * IllegalArgumentException before either collection changes, so the two stay consistent.
    */
   public final void add(String dn, PropertyBag values) {
      if(dn != null && values != null) {
         if(this.index.containsKey(dn)) {
            throw new IllegalArgumentException("Dn: " + dn);
         }

         this.records.add(new RecordSet.Entry(dn, values));
         this.index.put(dn, values);
      }

   }

   private RecordSet.Entry entryAt(int index) {
      return this.records.get(index);
   }

   /**
    * Returns null for an index at or past the end instead of throwing, but a negative index still
    * reaches get and throws.
    */
   public final String nameAt(int index) {
      return this.records.size() > index?this.entryAt(index).name:null;
   }

   public final PropertyBag valueAt(int index) {
      return this.records.size() > index?this.entryAt(index).value:null;
   }

   public final int size() {
      return this.records.size();
   }

   /**
    * Empties both collections together so the index never names records the list no longer has.
    */
   public final void clear() {
      this.index.clear();
      this.records.clear();
   }

   public final String toString() {
      return this.records.toString();
   }

   /**
    * Unlike toString, prints each bag through toNestedString so that values show and not only
    * their types; add never stores a null bag, so the call is always made on a real bag.
    */
   public final String describe() {
      StringBuilder result = new StringBuilder("[");
      boolean first = true;
      Iterator it = this.records.iterator();

      while(it.hasNext()) {
         RecordSet.Entry entry = (RecordSet.Entry)it.next();
         if(first) {
            first = false;
         } else {
            result.append(",");
         }

         result.append(entry.name + "=" + entry.value.toNestedString());
      }

      return result.append("]").toString();
   }

   public final class Entry {
      public final String name;
      public final PropertyBag value;

      public Entry(String name, PropertyBag value) {
         this.name = name;
         this.value = value;
      }

      public final String toString() {
         return this.name + "=" + this.value;
      }
   }

   public static interface RecordVisitor {
      void visit(String name, PropertyBag value);
   }
}
