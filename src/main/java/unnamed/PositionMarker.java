/*
 * Shows the device's GPS position on the map through several elements. These are a translucent
 * accuracy disc, an animated heading image with a course triangle while moving, a one-time help
 * pane pointing at the marker, and, with the native UI, an on-screen key button that recenters on
 * the position. On the first checkFixChanged call that sees a fix, it may call announceRoute and
 * may build the hint with showGpsHint. announceRoute zooms to fit the accuracy, publishes the
 * position and posts a status message through messenger. The stage field then moves through the
 * STAGE constants via announceRoute and tryAdvanceStage, each step posting at most one message.
 */
package unnamed;

public final class PositionMarker extends mi
{
  private static final int STAGE_INITIAL = 0;
  private static final int STAGE_HELP_SHOWN = 1;
  private static final int STAGE_NAV_HINT_SHOWN = 2;
  private static final int STAGE_DONE = 3;

  /**
   * Mutable aliases of the last two stages; tryAdvanceStage and announceRoute compare against
   * them.
   */
  private static int STAGE_TWO = STAGE_NAV_HINT_SHOWN;
  private static int STAGE_THREE = STAGE_DONE;

  private final LocationReporter gps;
  private final MainController map;
  private final Renderer projection;
  private final LocationReporter messenger;
  private KeyButton arrow;

  private int stage; // Tracks initial state explanations
  /**
   * Set by the first checkFixChanged call that sees a fix; tryAdvanceStage does nothing until
   * then.
   */
  private boolean checked;
  /**
   * True once announceRoute has centered on a fix or found an active provider; while it is true,
   * checkFixChanged keeps the map following the position.
   */
  public boolean shown;
  private boolean pendingHint; // Position message still to be shown on reset
  private ScrollPane hint;

  public PositionMarker(LocationReporter gps, MainController map, Renderer projection, LocationReporter messenger)
  {
    this.gps = gps;
    this.map = map;
    this.projection = projection;
    this.messenger = messenger;

    // The key button exists only with the native UI; every use other than updateArrow checks it
    // for null.
    if (LocationReporter.usesNativeUi())
    {
      arrow = new KeyButton(getCenterX(), getCenterY(), '\ued39',
        '\ued3a');
    }
  }

  private static int getCenterX()
  {
    CharStrings f = CharStrings.getInstance();
    // Places the button flush with the screen's right edge and above the bottom inset.
    return f.width - f.getKeyWidth();
  }

  private static int getCenterY()
  {
    CharStrings f = CharStrings.getInstance();
    return f.height - (f.bottomInset + f.getKeyHeight());
  }

  private boolean hasHint()
  {
    return hint != null ? true : false;
  }

  private boolean usesRotation()
  {
    // While navigating in a non-dark projection, positions are shown through the navigation
    // projection instead of as raw GPS points.
    return ChildList.isNavigating() && !projection.isDark();
  }

  private GeoPoint getDisplayPosition()
  {
    return usesRotation() ?
      ChildList.getProjection().project(gps.getLocation()) : gps.getLocation();
  }

  public final GeoPoint getPosition()
  {
    return getDisplayPosition();
  }

  private int getScaledSpeed()
  {
    // gps.getAccuracy() is a radius in meters, converted to pixels at the current zoom.
    return projection.getZoom().metersToPixels(gps.getAccuracy());
  }

  private boolean isReliable()
  {
    // The disc is drawn only with a fix whose accuracy radius exceeds 30 meters and covers more
    // than 8 pixels at the current zoom.
    return gps.hasFix() && gps.getAccuracy() > 30 && getScaledSpeed() > 8;
  }

  public final boolean isActive()
  {
    // Running, and either the provider is active or there is a provider still waiting for its
    // first fix.
    return gps.isRunning() &&
      (gps.isProviderActive() || !gps.hasFix() && gps.hasProvider());
  }
  public final boolean hasFix()
  {
    return gps.hasProvider() && gps.hasFix();
  }

  private void showGpsHint()
  {
    Drawable drawable = LocationReporter.getInstance().getController();
    Renderer2 plain = drawable.createRenderer(
      1, false, false, 0xFF000000, false);
    Renderer2 bold = drawable.createRenderer(
      1, true, false, 0xFF000000, false);
    String hintText;
    if (LocationReporter.usesNativeUi())
    {
      hintText = LocationReporter.getLocalizedString(543);
    }
    else
    {
      hintText = LocationReporter.getLocalizedString(264);
    }
    String[] paragraphs = StringUtil.split(hintText, '\n');
    CharStrings f = CharStrings.getInstance();
    // The pane is half the screen's width and height, with paragraphs split on newlines and a bold
    // renderer listed first. Once GPS_FIX is set, checkFixChanged no longer calls this method.
    hint = f.createTextPane(paragraphs, new Renderer2[] { bold, plain, plain },
      f.width / 2, f.height / 2);
    pendingHint = true;
    Flags.setFlag("GPS_FIX", true);
  }

  public final void resetHint()
  {
    shown = false;
    hint = null;
    // A message left pending by showGpsHint or requestHint is posted once here, and only when the
    // map is ready and the native UI is off.
    if (pendingHint && map.isReady())
    {
      if (!LocationReporter.usesNativeUi())
      {
        messenger.setUrl(LocationReporter.getLocalizedString(261), 2);
        pendingHint = false;
      }
    }
  }

  public final boolean tryAdvanceStage()
  {
    if (gps.hasFix() && checked)
    {
      // Stage 0 moves to 1 by posting the help message while nothing has been announced. Stage 2
      // moves to 3 once the provider is active and the previous message is gone. Returns true
      // whenever a stage was advanced.
      if (stage == STAGE_INITIAL && !shown && map.isReady() &&
        !LocationReporter.usesNativeUi())
      {
        messenger.setUrl(LocationReporter.getLocalizedString(261), 2);
        stage = STAGE_HELP_SHOWN;
        return true;
      }
      else if (stage == STAGE_TWO && gps.isProviderActive() &&
        !messenger.hasUrl() && map.isReady())
      {
        stage = STAGE_THREE;
        if (!LocationReporter.usesNativeUi())
        {
          messenger.setUrl(LocationReporter.getLocalizedString(256), 2);
        }
        return true;
      }
    }
    return false;
  }

  public final void refresh()
  {
    if (hasHint())
    {
      // A visible hint is rebuilt at half the current screen size.
      showGpsHint();
    }
    if (arrow != null)
    {
      CharStrings f = CharStrings.getInstance();
      arrow.setBounds(getCenterX(), getCenterY(), f.getKeyWidth(),
        f.getKeyHeight());
    }
  }

  public final int getCacheKey()
  {
    if (isReliable())
    {
      // The key combines the shown position and the accuracy; it is 0 whenever the disc is not
      // drawn.
      return getDisplayPosition().hashCode() * 29 + gps.getAccuracy();
    }
    return 0;
  }

  public final int getArrowWidth()
  {
    // Disc diameter in meters, twice the accuracy radius; 0 without a fix.
    return gps.hasFix() ? gps.getAccuracy() * 2 : 0;
  }
  public final int getArrowHeight()
  {
    return gps.hasFix() ? gps.getAccuracy() * 2 : 0;
  }
  public final int getStrokeColor()
  {
    if (isReliable())
    {
      // ARGB with low alpha so the map stays visible under the disc; dark projections use a higher
      // alpha.
      return projection.isDark() ? 0x180000FF : 0x100000FF;
    }
    return 0xFFFFFFFF;
  }
  public final int getFillColor()
  {
    if (isReliable())
    {
      return projection.isDark() ? 0x400000FF : 0x200000FF;
    }
    return 0xFFFFFFFF;
  }

  private void announceRoute(boolean isFirstFix)
  {
    if (gps.hasFix())
    {
      shown = true;
      ScreenController current = map.getCurrent();
      if (current != null)
      {
        current.clearSoftKeys();
      }
      if (isFirstFix)
      {
        // On the first fix, start at zoom level 15, or at 19 if Renderer.isVisible accepts the
        // location.
        projection.setZoomLevel(ZoomLevel.forLevel(15));

        if (Renderer.isVisible(gps.getLocation()))
        {
          projection.setZoomLevel(ZoomLevel.forLevel(19));
        }
      }
      // Zoom out until the marker radius fits in half the screen
      while (true)
      {
        // Example: an accuracy radius covering 300 pixels on a 240 by 320 screen exceeds 120, so
        // zoomOut repeats until it is at most 120.
        int scaled = getScaledSpeed();
        if (scaled <= CharStrings.getInstance().height / 2 &&
          scaled <= CharStrings.getInstance().width / 2)
        {
          break;
        }
        projection.setZoomLevel(projection.getZoom().zoomOut());
      }
      GeoPoint location = getDisplayPosition();
      map.publishPosition(location, true);
      if (stage == STAGE_INITIAL || stage == STAGE_HELP_SHOWN ||
        stage == STAGE_TWO || gps.isProviderActive() ||
        (stage == STAGE_THREE && !gps.isProviderActive()))
      {
        // The accuracy, plus ChildList.offsetBias when the shown point lies outside the navigation
        // projection, is rounded down before display: 347 becomes 300, 57 becomes 50, and 8 stays
        // 8.
        int val = gps.getAccuracy();
        if (val >= 0)
        {
          if (usesRotation() && !ChildList.getProjection().contains(location))
          {
            val += ChildList.offsetBias;
          }
          if (val > 100)
          {
            // Round down to hundreds
            val -= val % 100;
          }
          else if (val > 10)
          {
            // Round down to tens
            val -= val % 10;
          }

          String msg = StringUtil.format(LocationReporter.getLocalizedString(262),
            String.valueOf(val));
          if (ChildList.getSettings().isEnabled())
          {
            msg = appendStreetName(msg);
          }
          messenger.setUrl(msg, 2);
        }
        // An announcement leaves the stage at 2, so tryAdvanceStage can later move it to 3.
        stage = STAGE_TWO;
      }
      map.notifyChanged();
    }
    else if (gps.hasProvider())
    {
      // No fix yet: an inactive provider gets a status message, while an active one only hides the
      // soft keys and sets shown.
      if (!gps.isProviderActive())
      {
        String msg = LocationReporter.getLocalizedString(558);
        if (ChildList.getSettings().isEnabled())
        {
          msg = appendStreetName(msg);
        }
        messenger.setUrl(msg, 2);
      }
      else
      {
        shown = true;
        ScreenController current = map.getCurrent();
        if (current != null)
        {
          current.clearSoftKeys();
        }
      }
    }
  }

  private String appendStreetName(String message)
  {
    // Appends the provider's status text after a space when the setting is on and the text is not
    // blank.
    if (ChildList.getSettings().isEnabled())
    {
      GpsLocationProvider provider = gps.getGpsProvider();
      if (provider != null && !StringUtil.isBlank(provider.status))
      {
        return message + " " + provider.status;
      }
    }
    return message;
  }

  public final void paintMarker(PaintContext pc)
  {
    if (isReliable() && !ChildList.isPaused())
    {
      ZoomLevel zoom = projection.getZoom();
      ScreenPoint projected = projection.project(getDisplayPosition());
      // The disc size is converted from meters to pixels, and projected is moved back by half so
      // it becomes the disc's top-left corner.
      int h = zoom.metersToPixels(getArrowHeight());
      int w = zoom.metersToPixels(getArrowWidth());
      projected.x -= h / 2;
      projected.y -= w / 2;
      CharStrings f = CharStrings.getInstance();
      f.drawAccuracyDisc(pc, projected, h, w, getFillColor(), getStrokeColor());
    }
  }

  public final void paintHeading(PaintContext pc, int frame)
  {
    if (hasFix())
    {
      CharStrings.getInstance();
      if (!CharStrings.hasArrowImages())
      {
        return;
      }
      ScreenPoint pos = projection.project(getDisplayPosition());
      // frame picks an animation image, wrapping with modulo.
      ImageBuffer img = CharStrings.arrowImages[
        frame % CharStrings.arrowImages.length];
      int size = img.getHeight();
      pc.drawImage(img, pos.x - size / 2, pos.y - size / 2);
      if (gps.getSpeed() >= 1)
      {
        // Direction triangle around the marker
        int dir = 90 - gps.getCourse();
        if (dir < 0)
        {
          dir += 360;
        }
        int ptX, ptY;
        ptX = -size * Renderer.sin(dir) * 4 / 3;
        ptY = size * Renderer.cos(dir) * 4 / 3;

        // The tip lies at (ptY, ptX) from the marker and the base corners at p1 plus or minus a
        // quarter of the tip vector; the triangle is filled, then outlined.
        ptX = Renderer.clamp(ptX, 250);
        ptY = Renderer.clamp(ptY, 250);

        int p1X = Renderer.clamp(ptY * 3, 8);
        int p1Y = Renderer.clamp(ptX * 3, 8);
        int p2X = p1X - ptX / 4;
        int p2Y = p1Y + ptY / 4;
        int p3X = p1X + ptX / 4;
        int p3Y = p1Y - ptY / 4;
        pc.setColor(0x6BAF);
        pc.fillTriangle(pos.x + ptY, pos.y + ptX, pos.x + p2X, pos.y + p2Y,
          pos.x + p3X, pos.y + p3Y);
        pc.setColor(0x9CFF);
        pc.drawTriangle(pos.x + ptY, pos.y + ptX, pos.x + p2X, pos.y + p2Y,
          pos.x + p3X, pos.y + p3Y);
      }
    }
    else
    {
      // Without a fix, the hint pane is dropped.
      hint = null;
    }
    if (hasHint())
    {
      ScreenPoint marker = projection.project(getDisplayPosition());
      hint.setMarker(marker.x + 3, marker.y - 3);
      // The pane keeps pointing at the marker and is centered horizontally at the top of the
      // screen.
      int xOffset = (CharStrings.getInstance().getScreenWidth() - hint.width) / 2;
      hint.paint(pc, xOffset, 0);
    }
  }

  public final void paintOverlay(PaintContext pc)
  {
    // The key button is drawn only when a provider exists and HelpScreen reports location as
    // enabled.
    if (arrow != null && gps.hasProvider() && HelpScreen.isLocationEnabled())
    {
      arrow.paint(pc, 0, 0);
    }
  }

  public final void updateArrow()
  {
    if (LocationReporter.usesNativeUi())
    {
      arrow.release();
    }
  }

  public final void requestHint(boolean first)
  {
    // A message is queued for resetHint only when first is set and a fix exists; the position is
    // announced either way.
    if (first && gps.hasFix())
    {
      pendingHint = true;
    }
    announceRoute(false);
  }

  public final boolean handleInput(KeyEvent event)
  {
    // While the hint is visible and the map ready, any key dismisses it and is consumed; key code
    // 7 also shows a message.
    if (map.isReady() && hasHint())
    {
      if (event.keyCode == 7)
      {
        map.showMessage(LocationReporter.getLocalizedString(312));
      }
      hint = null;
      return true;
    }
    // Key '0' re-announces the position without first-fix zooming.
    if (event.getChar() == '0')
    {
      requestHint(false);
      return true;
    }
    return false;
  }

  public final boolean handleKeyEvent(RenderInfo info)
  {
    if (arrow != null)
    {
      // -2 is consumed with no action, 3 recenters on the position, and anything else is left to
      // other handlers.
      switch (arrow.dispatchInput(info))
      {
      case -2:
        break;
      case 3:
        announceRoute(false);
        break;
      default:
        return false;
      }
      return true;
    }
    return false;
  }

  public final boolean checkFixChanged()
  {
    if (gps.hasFix())
    {
      GeoPoint position = getDisplayPosition();
      // Only the first call that sees a fix, while the map is active, considers announcing.
      if (!checked && map.isActive())
      {
        boolean initFix = Flags.getFlag("GPS_FIX", false);
        long time = map.lastFixTime;
        // recent means lastFixTime is under 8000 ms old; firstInAWhile means previousFixTime is
        // more than 10800000 ms before lastFixTime.
        boolean recent = time + 8 * 1000 > System.currentTimeMillis();
        boolean firstInAWhile = map.previousFixTime +
          10800000L >= time ? false : true;
        // Recent fix with no earlier fix within three hours
        if (firstInAWhile && recent || !initFix)
        {
          announceRoute(true);
          if (!initFix)
          {
            showGpsHint();
          }
        }
      }
      checked = true;
      // After an announcement, the map follows every position change, and speeds above 5 stop
      // navigation; returns true only when it recentered.
      if (shown && !position.equals(projection.getCenter()))
      {
        map.publishPosition(position, true);
        if (gps.getSpeed() > 5)
        {
          map.stopNavigation();
        }
        return true;
      }
    }
    return false;
  }
}
