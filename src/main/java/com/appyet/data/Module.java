package com.appyet.data;

/** A forum module of the app: its id, the name shown as the root title and its forum site. */
public class Module
{
   public final long id;
   public final String name;
   public final String url;

   public Module(long id, String name, String url)
   {
      this.id = id;
      this.name = name;
      this.url = url;
   }

   public String getName()
   {
      return name;
   }
}
