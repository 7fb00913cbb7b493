package org.objenesis.a.b;

import java.lang.reflect.Constructor;

import org.objenesis.ObjenesisException;

/**
 * Instantiates a class by invoking its declared no-arg constructor.
 */
public class b_2<T> implements org.objenesis.instantiator.ObjectInstantiator<T>
{
   protected Constructor<T> a;

   public b_2(Class<T> type)
   {
      try
      {
         // The constructor is looked up once, so a type without a no-arg constructor fails here
         // rather than on each instantiation.
         this.a = type.getDeclaredConstructor();
      }
      catch(Exception e)
      {
         throw new ObjenesisException(e);
      }
   }

   @Override
   public T newInstance()
   {
      try
      {
         // Any reflective failure, including an exception thrown by the constructor, is wrapped in
         // ObjenesisException.
         return a.newInstance();
      }
      catch(Exception e)
      {
         throw new ObjenesisException(e);
      }
   }
}
