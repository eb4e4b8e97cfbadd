/*
 * Steps through an array of StartupScreen records one at a time, showing each record's title and
 * message and drawing an arrow toward its next point. setTracks must run first: it stores the
 * array and starts loading the selected record's source. startLoad moves to a neighbor in one of
 * two ways. When the neighbor's source differs from the loaded tile, it hands off to the
 * superclass and records the new index in pendingIndex; otherwise it switches at once.
 * getAvailableHeight applies that index and derives the labels and bearings.
 */
package unnamed;

public final class TrackNavigator extends TileRenderer
{
  private StartupScreen[] tracks;

  private int currentIndex;

  /**
   * Index to adopt on the next getAvailableHeight call, or -1 when nothing is pending.
   */
  private int pendingIndex;

  private String currentTitle;

  private String currentSubtitle;

  /**
   * Bearing used by drawMarker, in the units ChildList.angleOf returns.
   */
  private int bearingToNext;

  private boolean hasRoute;

  public TrackNavigator(GameScreen listener, int keyState)
  {
    super(listener, keyState);
  }

  public final String getSourceName(boolean next)
  {
    StartupScreen track = getNeighbor(next);
    return track != null && track.hasOrigin() ? track.originText : null;
  }

  public final boolean startLoad(boolean next)
  {
    synchronized (lock)
    {
      StartupScreen track = getNeighbor(next);
      // A neighbor without an origin cannot be loaded: warn and return false.
      if (track != null && !track.hasOrigin())
      {
        listener.onWarning(
          LocationReporter.getLocalizedString(506));
      }
      else
      {
        int newIndex = currentIndex + (next ? 1 : -1);
        // At either end the neighbor is null, so its source name is null and the superclass load
        // is tried.
        if (!currentTile.key.equals(getSourceName(next)))
        {
          boolean switchingTrack = super.startLoad(next);
          if (switchingTrack)
          {
            pendingIndex = newIndex;
          }
          return switchingTrack;
        }
        else
        {
          // The same source is already loaded, so the new index is adopted now.
          pendingIndex = newIndex;
          getAvailableHeight();
          return true;
        }
      }
    }
    return false;
  }

  public final boolean isReady()
  {
    return true;
  }

  public final void setTracks(int selected, StartupScreen[] tracks)
  {
    StartupScreen selectedTrack = tracks[selected];
    synchronized (lock)
    {
      // Both indices point at the selected record while its source starts loading under the lock.
      currentIndex = selected;
      pendingIndex = currentIndex;
      this.tracks = tracks;
      startWith(new SavedRecord(this, selectedTrack.originText));
    }
  }

  public final String getLabel()
  {
    return currentTitle;
  }

  public final String getAltLabel()
  {
    // The subtitle is shown only while not ready.
    return ready ? null : currentSubtitle;
  }

  public final void updateGesture(Renderer projection, boolean newAer)
  {
    getAvailableHeight();
  }

  public final void drawMarker(PaintContext pc, int x, int y, int width,
    int height, boolean highlighted, int offset, boolean bubble)
  {
    if (currentTile != null && hasRoute)
    {
      int centerX = x + width / 2;
      // The arrow is centered horizontally, one sixth of the height above the bottom.
      int centerY = y + (height - height / 6);
      // Masking to 16 bits keeps the difference in 0..65535: a bearing of 100 with an offset of
      // 200 gives 65436.
      int targetAngle = (bearingToNext - offset) & 0xffff;
      CharStrings f = CharStrings.getInstance();
      f.drawArrow(pc, centerX, centerY, ChildList.toAngle(targetAngle), highlighted);
    }
  }

  private StartupScreen getNeighbor(boolean next)
  {
    int index = next ? currentIndex + 1 : currentIndex - 1;
    if (index >= 0 && index < tracks.length)
    {
      return tracks[index];
    }
    return null;
  }

  private static int computeBearing(GeoPoint from, GeoPoint to)
  {
    // x differences serve as longitude and y differences as latitude, passed latitude first.
    int dLng = to.x - from.x;
    int dLat = to.y - from.y;
    return ChildList.angleOf(dLat, dLng);
  }

  /**
   * Consumes pendingIndex and resets it to -1; a later call with no new pending index keeps
   * currentIndex.
   */
  private void getAvailableHeight()
  {
    if (pendingIndex >= 0)
    {
      currentIndex = pendingIndex;
      pendingIndex = -1;
    }
    StartupScreen track = tracks[currentIndex];
    currentTitle = StringUtil.normalize(
      StringUtil.trim(track.versionText), true, true, false);
    currentSubtitle = track.message;
    GeoPoint from, to, centerFrom, centerTo;
    StartupScreen currentTrack = tracks[currentIndex];
    // With primary and secondary, angle runs from primary to origin and the arrow from origin to
    // secondary. With primary only, both use primary to origin and no arrow is drawn. With
    // secondary only, both use origin to secondary. With neither, angle becomes 0, no arrow is
    // drawn and bearingToNext keeps its old value.
    if (currentTrack.primary != null)
    {
      if (currentTrack.secondary != null)
      {
        from = currentTrack.primary;
        to = currentTrack.origin;
        centerFrom = currentTrack.origin;
        centerTo = currentTrack.secondary;
        hasRoute = true;
      }
      else
      {
        from = currentTrack.primary;
        to = currentTrack.origin;
        centerFrom = currentTrack.primary;
        centerTo = currentTrack.origin;
        hasRoute = false;
      }
    }
    else if (currentTrack.secondary != null)
    {
      from = currentTrack.origin;
      to = currentTrack.secondary;
      centerFrom = currentTrack.origin;
      centerTo = currentTrack.secondary;
      hasRoute = true;
    }
    else
    {
      hasRoute = false;
      angle = 0;
      return;
    }
    angle = computeBearing(from, to);
    bearingToNext = computeBearing(centerFrom, centerTo);
  }
}
