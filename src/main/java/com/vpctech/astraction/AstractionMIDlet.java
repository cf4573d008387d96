package com.vpctech.astraction;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.HttpClient;
import unnamed.LocationHandler;
import unnamed.RecordStorage;
import unnamed.SplashCanvas;
import unnamed.TrackerForm;
import unnamed.VectorCodeForm;

public class AstractionMIDlet extends MIDlet
   {
   public LocationHandler locationHandler = null;

   // Runs again when the MIDlet resumes after pauseApp; the app is set up only the first time
   protected void startApp()
      {
      if (locationHandler != null)
         return;
      RecordStorage.display = Display.getDisplay(this);
      try
         { RecordStorage.getInstance().load(); }
      catch (Exception e)
         { }
      locationHandler = new LocationHandler(this);
      RecordStorage.display.setCurrent(new SplashCanvas(this));
      }

   protected void pauseApp()
      { }

   protected void destroyApp(boolean unconditional)
      { }

   // Called by SplashCanvas once the splash has been shown
   public void nextDisplay()
      {
      try
         { HttpClient.requestInit(); }
      catch (Exception e)
         { }
      TrackerForm tracker = new TrackerForm(this);
      locationHandler.target = tracker;
      if (!VectorCodeForm.isValidCode(RecordStorage.vectorId))
         RecordStorage.display.setCurrent(new VectorCodeForm(tracker));
      else
         RecordStorage.display.setCurrent(tracker);
      }

   public void exit()
      {
      destroyApp(true);
      notifyDestroyed();
      }

   // The first fix needs nothing beyond what TrackerForm does with every fix
   public void firstLocationUpdateEvent()
      { }

   }
