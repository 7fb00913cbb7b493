/*
 * Holds a reflective handle to ObjectInputStream's private newObject method, together with a
 * stream instance to call it on. Both are static, resolved by the first constructor call, and
 * shared by all subclasses, which keep their target class in type.
 */
package org.objenesis.instantiator.gcj;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import org.objenesis.ObjenesisException;

/**
 * Base for instantiators which create objects through the private
 * ObjectInputStream.newObject method.
 */
public abstract class NewObjectInstantiatorBase<T> implements org.objenesis.instantiator.ObjectInstantiator<T>
{

   /**
    * initialize checks only this field to decide whether the lookup still has to be done.
    */
   static Method newObjectMethod;

   /**
    * Created together with the method and shared by every instance.
    */
   static ObjectInputStream dummyStream; // shared stream

   protected final Class<T> type;

   public NewObjectInstantiatorBase(Class<T> type)
   {
      this.type = type;
      // Every construction calls initialize, which returns at once after the first successful
      // setup.
      initialize();
   }

   private static void initialize()
   {
      // The method and stream are resolved once, and later constructions reuse them.
      if(newObjectMethod == null)
      {
         try
         {
            // get the method that can instantiate the class
            newObjectMethod = ObjectInputStream.class.getDeclaredMethod("newObject", Class.class, Class.class);
            // newObject is private, so access must be opened before it can be invoked; a refusal
            // surfaces as a RuntimeException, caught below.
            newObjectMethod.setAccessible(true);
            // Created last, so the stream exists only if the method lookup and the access change
            // both succeeded.
            dummyStream = new DummyStream();
         }
         catch(RuntimeException e)
         {
            throw new ObjenesisException(e);
         }
         catch(NoSuchMethodException e)
         {
            throw new ObjenesisException(e);
         }
         catch(IOException e)
         {
            throw new ObjenesisException(e);
         }
      }
   }

   /**
    * This subclass exists only to reach the protected no-arg ObjectInputStream constructor.
    */
   private static class DummyStream extends ObjectInputStream
   {
      /**
       * The empty body still runs the protected ObjectInputStream constructor through super(),
       * which is why IOException is declared.
       */
      public DummyStream() throws IOException
      {
      }
   }
}
