package org.objenesis.a.c;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import org.objenesis.ObjenesisException;

/**
 * Base for instantiators which create objects through the private
 * ObjectInputStream.newObject method.
 */
public abstract class b_2<T> implements org.objenesis.instantiator.ObjectInstantiator<T>
{

   static Method a;

   /**
    * Created together with the method and shared by every instance.
    */
   static ObjectInputStream b; // shared stream

   protected final Class<T> c;

   public b_2(Class<T> type)
   {
      this.c = type;
      b();
   }

   private static void b()
   {
      // The method and stream are resolved once, and later constructions reuse them.
      if(a == null)
      {
         try
         {
            // get the method that can instantiate the class
            a = ObjectInputStream.class.getDeclaredMethod("newObject", Class.class, Class.class);
            // newObject is private, so access must be opened before it can be invoked; a refusal
            // surfaces as a RuntimeException, caught below.
            a.setAccessible(true);
            b = new a_2();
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
   private static class a_2 extends ObjectInputStream
   {
      public a_2() throws IOException
      {
      }
   }
}
