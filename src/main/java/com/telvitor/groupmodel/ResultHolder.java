/*
 * Mutable slot for one value, here the latest save error shared between upload callbacks.
 */
package com.telvitor.groupmodel;

class ResultHolder<V> {
   final InitialObjectsStep owner;
   V value;

   ResultHolder(InitialObjectsStep owner) {
      this.owner = owner;
      value = null;
   }
}
