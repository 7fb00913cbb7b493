/*
 * Creates instances by calling a cached no-argument constructor, and turns every reflective
 * failure, at setup or at creation, into an ObjenesisException.
 */
package org.objenesis.instantiator.basic;

import java.lang.reflect.Constructor;

import org.objenesis.ObjenesisException;

/**
 * Instantiates a class by invoking its declared no-arg constructor.
 */
public class NoArgConstructorInstantiator<T> implements org.objenesis.instantiator.ObjectInstantiator<T>
{
   /**
    * Protected so that subclasses can reach the resolved constructor; it is non-null whenever
    * construction succeeded.
    */
   protected Constructor<T> constructor;

   public NoArgConstructorInstantiator(Class<T> type)
   {
      try
      {
         // The constructor is looked up once, so a type without a no-arg constructor fails here
         // rather than on each instantiation.
         this.constructor = type.getDeclaredConstructor();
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
         return constructor.newInstance();
      }
      catch(Exception e)
      {
         throw new ObjenesisException(e);
      }
   }
}
