/*
 * Packs several roles into one class, each set up by its own constructor and using its own subset
 * of fields: a splash screen with icon, progress bar and version text; a viewport rectangle that
 * scrolls inside a bounds rectangle using four caller-supplied direction codes; a horizontally
 * scrolling text strip; a dispatcher that turns queries, routes and single places into page loads;
 * a text record of a place; an update-notice dialog read from a stream; and a holder of five
 * panels that picks the active one. In the dispatcher role, work that needs the current location
 * is parked in pendingQuery, pendingRoute or the three text fields, and deadline is armed 12
 * seconds ahead. checkPendingRequest must then be polled; it runs the parked work once a fix
 * arrives or the deadline passes. Fields such as mode, initStage, dirLeft, periodMs and deadline
 * mean different things in different roles, so read each one against the constructor that set it.
 */
package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public final class StartupScreen
    implements Storable, ActionHandler {

    public Rect bounds;
    public Rect scrollRect;
    /**
     * Pixel gap between the stacked splash elements and under the footer image; it is static, so
     * every instance shares it.
     */
    private static int splashDelay = 10;
    private Renderer2 versionStyle;
    private Renderer2 plainStyle;
    private ImageBuffer textImage;
    public ImageBuffer iconImage;
    public MainController eventBus;
    private MainCanvas display;
    public PhotoField photoView;
    public DirectionsListPanel directionsView;
    public LocationHistoryView historyView;
    public LocationScreen locationScreen;
    public SearchResultsView searchView;
    public String versionText;
    public byte recordBytes[];
    /**
     * Splash role: the count of finished start-up steps. Marquee role: the clip width in pixels.
     * Viewport role: the direction code for right.
     */
    public int initStage;
    public String message;
    /**
     * Viewport role: the direction code for down. Marquee role: the text colour. Record role: a
     * state from 0 to 3 driven by setRecordBytes, markPending, startPending and resetPending.
     */
    public int mode;
    public ImageBuffer footerImage;
    public String originText;
    public GeoPoint primary;
    public GeoPoint secondary;
    private String pendingQuery;
    public GoogleNav googleNav;
    public GeoPoint origin;
    private Token confirmToken;
    private Token cancelToken;
    private LocationReporter network;
    private Renderer renderer;
    /**
     * Dispatcher role: the epoch milliseconds after which parked work runs anyway, where 0 means
     * nothing is waiting. Marquee role: the time the strip starts to move.
     */
    private long deadline;
    private ChildList pendingRoute;
    private ChildList pendingDestination;
    private ProgressBar2 progressBar;
    private int dirUp;
    /**
     * Viewport role: the direction code for left. Marquee role: the pixel width of one cycle,
     * meaning the text plus a seven-space gap.
     */
    private int dirLeft;
    /**
     * Marquee role: milliseconds per scroll cycle. Viewport role: the percentage of the viewport
     * size that one scroll step keeps in view, 25 by default; see scale.
     */
    public int periodMs;
    
	/**
	 * Zeroing disarms checkPendingRequest but keeps the parked items. In the marquee role, the
	 * next paint restarts the 500 ms pause before scrolling.
	 */
	public void resetDeadline() {
		deadline = 0L;
	}
	
	public void clearPending() {
		pendingDestination = null;
		pendingRoute = null;
		pendingQuery = null;
		deadline = 0L;
	}

    /**
     * The kind of place picks the scope: 0 adds a text location to the query, 1 jumps to a point,
     * 2 uses the current location, and 3 or any other value searches as is. The search opens at
     * the end unless the current location is still unknown, in which case the query is parked for
     * checkPendingRequest.
     */
    public void startQuery(String query, ChildList place, int x, int y) {
		rememberQuery(place);
		
		// Clears any earlier parked query, so the test at the end reflects only this call.
		pendingQuery = null;
        RecentStrings.getInstance("queryMemory").addString(query);
        if(x != 0 || y != 0)
			renderer.scrollTo(x, y);
        
        switch(place.kind) {
        case 0: // '\0'
            query = query + " loc: " + place.label;
            rememberQuery(place);
            break;

        case 1: // '\001'
            eventBus.navigateTo(place.point);
            break;

        case 2: // '\002'
            // With no location provider, the user sees a message, but pendingQuery stays null, so
            // the search still opens without a location.
            if(!network.hasProvider()) {
				eventBus.showMessage(LocationReporter.getLocalizedString(329), 2);
				break;
			}
			if(!network.hasFix()) {
				pendingQuery = query;
				// Gives the fix 12 seconds. After that, checkPendingRequest opens the query even
				// without a fix, just without centring the map.
				deadline = System.currentTimeMillis() + 12000L;
				eventBus.showMessage(LocationReporter.getLocalizedString(579), 2);
				break;
			}
			renderer.centerOn(network.getLocation());
			break;

        case 3: // '\003'
        default:
            break;
        }
		
		// True unless case 2 parked the query, so a deferred search never opens twice.
		if(pendingQuery == null)
			openPage(query, 2);
    }

    public void startRoute(ChildList origin, ChildList destination) {
        // A set pendingRoute means this call is the retry from checkPendingRequest. Retries skip
        // adding the endpoints to history again.
        boolean pending = pendingRoute != null;
		// This clears pendingRoute, which is why the retry flag is read first.
		clearPending();
		if(!pending) {
			rememberLocation(origin);
			rememberLocation(destination);
		}
		
		// With no provider, or on a retry that still has no fix, endpoints that mean current
		// location (kind 2) become kind 4 placeholders. For example, origin kind 2 with no fix is
		// parked on the first call; on the retry it becomes kind 4 and goes to
		// eventBus.startRoute.
		if(!network.hasProvider() || pending && !network.hasFix()) {
			if(origin.kind == 2) 
				origin = new ChildList(4, false);
			
			if(destination.kind == 2)
				destination = new ChildList(4, false);
		}
		if(!network.hasFix() && (origin.kind == 2 || destination.kind == 2)) {
			// Only one endpoint needs the fix, so the route is parked. When both are kind 2 and
			// there is no fix, the method returns without routing.
			if(origin.kind != 2 || destination.kind != 2) {
				pendingRoute = origin;
				pendingDestination = destination;
				deadline = System.currentTimeMillis() + 12000L;
				return;
			}
		} else {
			// Two concrete endpoints become waypoints and a queued request. If either is a kind 4
			// placeholder, the raw places go to eventBus.startRoute.
			if(origin.kind != 4 && destination.kind != 4) {
				DateEntryScreen request = new DateEntryScreen(waypointOf(origin), waypointOf(destination));
				eventBus.queueAction(request, true);
			} else {
				eventBus.startRoute(origin, destination);
				return;
			}
		}
    }

    /**
     * Adds one named result at a resolved point and returns whether the place kind could be
     * handled. For kind 0 and for a kind 2 waiting on a fix, the three texts are kept in
     * originText, versionText and message. They are used later, by onPageLoaded or
     * checkPendingRequest.
     */
    public boolean tryStart(ChildList place, String city, String name, String notes, int x, int y) {
        if(x != 0 || y != 0)
			renderer.scrollTo(x, y);
		
        GeoPoint point = null;
		switch(place.kind) {
		// The label is searched first. onPageLoaded sees originText set with deadline 0 and turns
		// a lone result into the single result.
		case 0: // '\0'
			originText = city;
			versionText = name;
			message = notes;
			openPage(place.label, 1);
			return true;
			
		case 1: // '\001'
			point = place.point;
			break;
			
		case 2: // '\002'
			if(!network.hasProvider())
				return false;
			
			if(!network.hasFix()) {
				originText = city;
				versionText = name;
				message = notes;
				deadline = System.currentTimeMillis() + 12000L;
				return true;
			}
			
			point = network.getLocation();
			break;
			
		case 3: // '\003'
			point = renderer.getCenter();
			break;
			
		default:
			return false;
		}

		// clearText afterwards, so a later page load or pending check does not add this result
		// again.
		searchView.addSingleResult(city, name, null, notes, point, x, y);
		clearText();
		return true;
    }

    public void onPageLoaded(CharStrings strs, StartupScreen scr) {
		// A page with a flow goes straight to the location screen. Otherwise the page is routed by
		// kind and size, and any kept tryStart texts are cleared at the end.
		if(strs.flow == null) {
			if(strs.kind != 7) 
				searchView.addPage(strs);
			
			handled: {
				if(!strs.isSingle()) {
					if(strs.size() == 1) {
						// Deadline 0 means a tryStart kind-0 search is waiting, not a location
						// fix.
						boolean useSingleResult = scr.originText != null && scr.deadline == 0L;
						if(useSingleResult) {
							Codec codec = strs.itemAt(0);
							// When the kept name is empty, the result's own name and address are
							// used. When the name is "Home", "Home" is shown with no address.
							boolean hasAddress = StringUtil.isEmpty(scr.versionText);
							String useAddr = hasAddress ? codec.getName() : scr.versionText;
							String useAddt = hasAddress ? codec.getAddress() : null;
							scr.searchView.addSingleResult(scr.originText, useAddr, useAddt, scr.message, codec.getLocation(), 0, 0);
							break handled;
						}
					}
					// Kind 7 pages go to the history view. Other non-flowing pages with more to
					// load, and not flagged, fill the location screen; the rest show in the search
					// view.
					if(strs.size() > 0 || strs.isFlowing()) {
						if(strs.kind != 7) {
							if(!strs.isFlowing()) {
								if(strs.hasMore() && !strs.flag) 
									populateScreen(strs, 0);
								else                            
									showSearchPage(strs, true);
							}
						} else {
							historyView.loadPage(strs, true);
						}
					}
				} else {
						populateScreen(strs, 0);
				}
			}
			
			// A lone result of type '\n' is also saved to the location memory.
			if(strs.size() == 1 && strs.itemAt(0).getType() == '\n')
				rememberPlacemark(strs.itemAt(0));
			
			scr.clearText();
		} else {
			locationScreen.open(strs, strs.flow, 4);
		}
    }

    public void onStateEvent(MainController scroller) {
        CharStrings route;
		
		// Mode 0 handles a result page from the location screen, and mode 1 dispatches its model.
		// Any other mode does nothing.
		switch(locationScreen.mode) {		
        default:
            break;

        case 0:
            route = locationScreen.getCharStrings();
            route.resolver = locationScreen.getProjector();
            if(route.kind != 7)
				searchView.addPage(route);
            int kind = route.kind;
            String s = null;
            if(route.isSingle()) {
				// With an empty title, the selected item is shown as a one-item page with a
				// resolver for its location. With a title, the page is reopened as type 4.
				if(StringUtil.isEmpty(route.title)) {
					s = locationScreen.clearRouteState();
					CharStrings current = locationScreen.getCharStrings();
					int l =	current.selectedIndex;
					Codec r = route.itemAt(l);
					showSearchPage(new CharStrings(new Codec[] {r}, route.resolver.forLocation(r.getLocation()), route.extra, route.value), true);
					rememberPlacemark(r);
				} else {
					s = locationScreen.bottomY();
					scroller.openPage(s, kind, 4, -1, route.resolver, "o", null);
				}
            } else 
				if(route.hasMore()) {
					s = locationScreen.clearRouteState();
					searchView.resetRoute();
					scroller.openPage(s, kind, 5, -1, route.resolver, "o", null);
				}
			
			// In the query memory, the page's url is replaced by the new query string.
			String lbl = route.url;
			RecentStrings log = RecentStrings.getInstance("queryMemory");
			log.removeString(lbl);
			log.addString(s);
			break;
			
		case 1:
			scroller.dispatch(locationScreen.model, true);
            break;
        }
    }

    public void onNavEvent(MapController menu) {
        switch(locationScreen.mode) {
		default:
			break;
		
		case 2:
		case 3:
			menu.removeOverlay(locationScreen.model);
			break;
		
		case 0:
			if(!locationScreen.centerX()) {
				menu.setLabel("o");
			} else {
				showSearchPage(locationScreen.getCharStrings(), true);
			}
			break;
		
		case 1:
			menu.addMarker(locationScreen.model);
			break;
		}
    }

    public void adjustScroll(int dir, Rect targetRect) {
        // dir is compared with the four direction codes given to the viewport constructor; an
        // unknown code throws. Each branch only ever moves the viewport toward that direction.
        if(dir == dirUp) {
            int targetY = Integer.MIN_VALUE;
            if(targetRect != null)
				targetY = targetRect.getY();

            // The new top is the largest of the target top, a full step up, and the bounds top.
            // For example, top 200 and height 100 at 25 percent give 200 - 100 + 25 = 125, so 25
            // pixels of the old view stay visible; a target top of 150 would stop it at 150.
            int desiredY = max3(targetY, scrollRect.y - scrollRect.height + scale(scrollRect.height), bounds.y);
            if(desiredY < scrollRect.y)
				scrollRect.y = desiredY;
        } else 
			if(dir == mode) {
			int maxBottom = Integer.MAX_VALUE;
			if(targetRect != null) {
				maxBottom = targetRect.getBottom();
			}
            // The mirror of the up case: the new bottom is the smallest of the target bottom, a
            // full step down, and the bounds bottom.
            int targetBottom = min3(maxBottom, (scrollRect.getBottom() + scrollRect.height) - scale(scrollRect.height), bounds.getBottom());
            if(targetBottom > scrollRect.getBottom())
				scrollRect.y = targetBottom - scrollRect.height;
        } else 
			if(dir == dirLeft) {
			int targetX = Integer.MIN_VALUE;
			if(targetRect != null) 
				targetX = targetRect.getX();

			int desiredX = max3(targetX, (scrollRect.x - scrollRect.width) + scale(scrollRect.width), bounds.x);
            if(desiredX < scrollRect.x)
				scrollRect.x = desiredX;
        } else 
			if(dir == initStage) {
			int maxRight = Integer.MAX_VALUE;
			if(targetRect != null)
				maxRight = targetRect.getRight();
			
            int desiredRight = min3(maxRight, (scrollRect.getRight() + scrollRect.width) - scale(scrollRect.width), bounds.getRight());
            if(desiredRight > scrollRect.getRight())
				scrollRect.x = desiredRight - scrollRect.width;
        } else {
            throw new RuntimeException("Unsupported direction: " + dir);
        }
    }

    public boolean isAtEdge(int dir) {
        // Top and left need exact equality with the bounds. Bottom and right also count when they
        // overshoot.
        if(dir == dirUp) {
            if(scrollRect.y == bounds.y)
				return true;
        } else 
			if(dir == mode) {
				if(scrollRect.getBottom() >= bounds.getBottom())
					return true;
        } else 
			if(dir == dirLeft) {
			if(scrollRect.x == bounds.x)
				return true;
        } else 
			if(dir == initStage) {
				if(scrollRect.getRight() >= bounds.getRight())
					return true;
        } else 
			throw new RuntimeException("Unsupported direction: " + dir);
		
        return false;
    }

    // True when the target lies entirely beyond the viewport in the given direction.
    public boolean canScrollTo(Rect targetRect, int dir) {
        // The comparisons are strict, so a target that touches the viewport edge is not beyond it;
        // this matches isInView, which counts touching as visible.
        if(dir == dirUp) {
			if(targetRect.getBottom() < scrollRect.y)
				return true;
        } else 
			if(dir == mode) {
			if(targetRect.getY() > scrollRect.getBottom())
				return true;
        } else 
			if(dir == dirLeft) {
			if(targetRect.getRight() < scrollRect.x)
				return true;
        } else 
			if(dir == initStage) {
			if(targetRect.getX() > scrollRect.getRight())
				return true;
        } else 
			throw new RuntimeException("Unsupported direction: " + dir);
		
        return false;
    }

    /**
     * Splash role. If either image fails to load, the constructor throws a RuntimeException naming
     * both resources.
     */
    public StartupScreen(MainCanvas screen) {
		message = versionText = "";
	
        display = screen;
        plainStyle = StyleFactory.getPlainStyle(false);
        versionStyle = StyleFactory.createStyleOfSize(1, true, 0xffaaaaaa);
		
		try {
			LocationReporter network = LocationReporter.getInstance();
			versionText = "v" + network.getVersion();
			iconImage = network.getSettings().loadImage("/splash_screen_icon.png");
			textImage = network.getSettings().loadImage("/splash_screen_text.png");
        } catch(IOException e) {
			throw new RuntimeException("/splash_screen_icon.png or /splash_screen_text.png");
		}
		
        // The progress bar is as wide as the text image and a third of the font height tall.
        int seg = plainStyle.getFontHeight() / 3;
        progressBar = new ProgressBar2(0, 0, 0, 0, plainStyle, plainStyle, textImage.getWidth(), seg, "");
        progressBar.style = 1;
        progressBar.setColors(0xff000000, 0xff000000);
        // A test build puts the warning into message, which paintSplash draws at the top left.
        ChildList pc = ChildList.getSettings();
        if(pc.isTest())
			message = "TEST VERSION - DO NOT DISTRIBUTE";
		
        if(pc.hasImage())
			footerImage=pc.getImage();
    }

    public void paintSplash(PaintContext gra) {
        int totalScreenWidth = display.getWidth();
        int totalScreenHeight = display.getHeight();
        
        gra.setColor(0xffffffff);
        gra.fillRect(0, 0, totalScreenWidth, totalScreenHeight);
        gra.setColor(0xff000000);
		String lines[] = StringUtil.split(message, '\n');
        int newlineHeight = plainStyle.getFontHeight() + 4;
        int y = 0;
        for(int e = 0; e < lines.length; e++) {
            gra.drawText(lines[e], 0, y);
            y += newlineHeight;
        }
        
        // Centres the stack vertically: icon, text image, bar and version line, plus three gaps.
        // For example, screen 320, icon 100, text 40, bar 4, font 16 and gaps 30 give (320 - 190)
        // / 2 = 65.
        int Offset = (totalScreenHeight - (iconImage.getHeight() + textImage.getHeight() + progressBar.height2 + 
			plainStyle.getFontHeight() + splashDelay * 3)) / 2;
        
        gra.drawImage(iconImage, (totalScreenWidth - iconImage.getWidth()) / 2, Offset);
        Offset += iconImage.getHeight() + splashDelay;
        gra.drawImage(textImage, (totalScreenWidth - textImage.getWidth()) / 2, Offset);
        Offset += textImage.getHeight() + splashDelay;
        progressBar.paint(gra, (totalScreenWidth - progressBar.width) / 2, Offset);
        Offset += progressBar.height2 + splashDelay;
        gra.setRenderer(versionStyle);
        gra.drawText(versionText, (totalScreenWidth - versionStyle.stringWidth(versionText)) / 2, Offset);
        if(footerImage != null) {
			// The footer sits splashDelay pixels above the bottom edge, outside the centred stack.
			gra.drawImage(footerImage, (totalScreenWidth - footerImage.getWidth()) / 2, totalScreenHeight - footerImage.getHeight() - 
			splashDelay);
        }
    }

    /**
     * Draws one frame of the marquee. The text moves left one cycle width per periodMs, after a
     * 500 ms pause that starts on the first paint.
     */
    public void paintScrollingText(PaintContext gra, int xPos, int yPos) {
	    long time = System.currentTimeMillis();
		
        if(deadline == 0L)
			deadline = time + 500L;
        
        int extra = 0;
        if(time >= deadline)
			extra = (int)((time - deadline) % (long)periodMs);
		
		// For example, a 120-pixel cycle with periodMs 1500, at 750 ms into the cycle, gives an
		// offset of 60 pixels.
		int offset = dirLeft * extra / periodMs;
        
		gra.setColor(mode);
        int oldClipX = gra.getClipX();
        int oldClipW = gra.getClipWidth();
        // Only the horizontal clip is narrowed to the strip width and then restored; the vertical
        // clip is left as it is.
        gra.setClip(xPos, gra.getClipY(), initStage, gra.getClipHeight());
        versionStyle.drawString(gra, versionText, xPos - offset, yPos);
        // A second copy one cycle to the right fills the gap as the first copy scrolls off, so the
        // loop looks seamless.
        versionStyle.drawString(gra, versionText, (xPos + dirLeft) - offset, yPos);
        gra.setClip(oldClipX, gra.getClipY(), oldClipW, gra.getClipHeight());
    }

    /**
     * Reads a notice tagged by its first byte. 0 reads nothing more. 3 is an info dialog made of
     * header, footer and a flag. Any other value is an update notice of three strings, and tag 2
     * also carries an expiry time read before them. The method always returns true.
     */
    public boolean readFrom(DataInput in)
        throws IOException {
        Date expiry = null;
		int kind = in.readUnsignedByte();
        if(kind == 2) 
			expiry = new Date(in.readLong());
        
        if(kind != 3) {
            if(kind != 0) {
                boolean expired = false;
                String msgFmt  = in.readUTF();
				String versionMsg = in.readUTF();
                // The third string is kept, and onAction later hands it to googleNav.openQuery
                // when the confirm button is pressed.
                pendingQuery = in.readUTF();

                String expiryText = LocationReporter.getLocalizedString(568);
                if(kind == 2) {
                    expiryText = StringUtil.format(LocationReporter.getLocalizedString(569), expiry.toString());
					expired = (new Date()).getTime() >= expiry.getTime();
                }
				
                Token buttons[] = null;
                // Once the expiry time has passed, the cancel button is dropped and only confirm
                // is offered.
                if(pendingQuery != null)
                    if(!expired) {
                        buttons = new Token[] { 
                            confirmToken, cancelToken
                        };
                    } else {
                        buttons = new Token[] { 
                            confirmToken
                        };
                    }
				
                String cont = LocationReporter.getLocalizedString(565);
                if(pendingQuery != null) 
					cont = StringUtil.format(LocationReporter.getLocalizedString(570), LocationReporter.getLocalizedString(571));
				
                msgFmt = StringUtil.format(LocationReporter.getLocalizedString(563), new String[]{
                    expiryText, LocationReporter.getInstance().getVersion(), msgFmt, versionMsg, cont
                });
                eventBus.showDialog(LocationReporter.getLocalizedString(572), msgFmt, expired, buttons, this);
            }
        } else {
            String header = in.readUTF();
            String footer = in.readUTF();
			Token buttons[];
            // A false flag adds a cancel button, and a true flag shows no buttons. No dialog
            // appears when the footer is empty.
            if(!in.readBoolean()) {
                buttons = (new Token[] {
					cancelToken
                });
            } else {
                buttons = null;
            }
            if(footer.length() > 0)
				eventBus.showDialog(header, footer, true, buttons, this);
        }    
        return true;
    }

    /**
     * Reads the record written by appendState: a point, three encoded strings and two optional
     * points, separated by '\004'. Missing trailing strings become empty, and missing points stay
     * null.
     */
    public static StartupScreen parse(String buffer) {
        String strs[] = StringUtil.split(buffer, '\004');
        GeoPoint lat = GeoPoint.parse(strs[0]);
        String b = strs.length <= 1 ? "" : StringUtil.decode(strs[1]);
        String money = strs.length <= 2 ? "" : StringUtil.decode(strs[2]);
        String notes = strs.length <= 3 ? "" : StringUtil.decode(strs[3]);
        GeoPoint primary = null;
        if(strs.length > 4) 
			primary = GeoPoint.parse(strs[4]);
		
        GeoPoint secondary = null;
        if(strs.length > 5) 
			secondary = GeoPoint.parse(strs[5]);

        return new StartupScreen(lat, b, money, notes, primary, secondary);
    }

    /**
     * Moves the viewport by the least amount that shows the given rectangle, each axis on its own,
     * and clamps to the bounds only if it moved.
     */
    public void updateViewport(int x, int y, int w, int h) {
        boolean changed = false;
        int bottom = y + h;
        int right = x + w;
        if(scrollRect.height > h || scrollRect.y < y || scrollRect.getBottom() > bottom) 
            if(y >= scrollRect.y) {
                // The target runs below the view, so the viewport moves down until their bottoms
                // meet, but never past the target top. For example, a view of 100–150 and a target
                // of 160–180 give a new top of min(160, 130) = 130.
                if(bottom > scrollRect.getBottom()) {
                    scrollRect.y = Math.min(y, bottom - scrollRect.height);
                    changed = true;
                }
            } else {
                // The target starts above the view. A short target aligns with the top, and a
                // target taller than the view aligns its bottom instead.
                scrollRect.y = Math.max(y, bottom - scrollRect.height);
                changed = true;
            }
		
        if(scrollRect.width > w || scrollRect.x < x || scrollRect.getRight() > right) 
            if(x >= scrollRect.x) {
                if(right > scrollRect.getRight()) {
                    scrollRect.x = Math.min(x, right - scrollRect.width);
                    changed = true;
                }
            } else {
                scrollRect.x = Math.max(x, right - scrollRect.width);
                changed = true;
            }
		
        if(changed)
            clampViewport();
    }

    /**
     * Right and bottom are clamped before left and top. So when the viewport is larger than the
     * bounds, the top-left edge wins.
     */
    private void clampViewport() {
        int minX = bounds.x;
        int maxRight = bounds.getRight();
        int minY = bounds.y;
        int maxBottom = bounds.getBottom();
        if(scrollRect.getRight() > maxRight)
            scrollRect.x = maxRight - scrollRect.width;
        
        if(scrollRect.x < minX)
            scrollRect.x = minX;
        
        if(scrollRect.getBottom() > maxBottom)
            scrollRect.y = maxBottom - scrollRect.height;
        
        if(scrollRect.y < minY)
            scrollRect.y = minY;
    }

    /**
     * Returns whether the size changed; a new size is clamped straight away.
     */
    public boolean resizeViewport(int w, int h) {
        if(scrollRect.width == w && scrollRect.height == h) {
            return false;
        } else {
            scrollRect.width = w;
            scrollRect.height = h;
            clampViewport();
            return true;
        }
    }

    /**
     * Records the start-up stage, then decodes the stored bytes into an image only the first time.
     * Later calls return the cached image until clearImages.
     */
    public final ImageBuffer decodeIcon(int stage) {
        initStage = stage;
        if(iconImage == null && recordBytes != null) {
            byte decoded[] = ChildList.decode(recordBytes);
            iconImage = LocationReporter.getInstance().getSettings().decodeImage(decoded, 0, decoded.length);
        }
		
        return iconImage;
    }

    /**
     * With bytes present, mode becomes 3 and the footer is dropped. With null, mode falls to 0
     * unless it was 2.
     */
    public final void setRecordBytes(byte bytes[]) {
        recordBytes = bytes;
        if(recordBytes == null) {
            if(mode != 2)
				mode = 0;
        } else {
            mode = 3;
			footerImage = null;
        }
    }

    /**
     * Panels are checked in a fixed priority order, and the first with a navigator wins. Returns
     * null when none has one.
     */
    public ScreenController activeScreen() {
        if(locationScreen.hasNavigator())
			return locationScreen;
		
        if(searchView.hasNavigator())
			return searchView;
		
        if(historyView.hasNavigator())
			return historyView;
		
        if(directionsView.hasNavigator())
			return directionsView;
		
		return photoView.hasNavigator() ? ((ScreenController)photoView) : null;
    }

    public void stopOthers(ScreenController active) {
        if(photoView != active)
			photoView.resetRoute();
		
        if(searchView != active)
			searchView.resetRoute();
		
        // History and location screen are reset together, and both are spared if either one is
        // active.
        if(historyView != active && locationScreen != active) {
            historyView.resetRoute();
            locationScreen.resetRoute();
        }
		
        if(directionsView != active)
			directionsView.resetRoute();
    }

    public Waypoint waypointOf(ChildList point) {
		Waypoint waypoint = null;
		
		switch(point.kind) {
		case 1: // '\001'
			waypoint = Waypoint.ofNamedLocation(point.label, point.point);
			break;

		// Reads the current location whether or not a fix exists, so callers check hasFix first.
		case 2: // '\002'
			waypoint = Waypoint.ofLocation(network.getLocation());
			break;

		case 3: // '\003'
			waypoint = Waypoint.ofCoordinates(renderer.getCenter());
			break;

		case 0: // '\0'
		default:
			waypoint = null;
			break;
		}
		
		return waypoint;
    }

    /**
     * Confirm opens the kept query from readFrom and returns to the main screen. If that fails, an
     * error dialog is shown with this object as its handler again. Any other button just returns
     * to the main screen.
     */
    public void onAction(Token t, Object o) {
        if(t.equals(confirmToken))
            try {
				googleNav.openQuery(pendingQuery);
                Thread.yield();
                eventBus.showMain();
            } catch(IOException ex) {
                eventBus.showDialog(LocationReporter.getLocalizedString(318), LocationReporter.getLocalizedString(567), true, null, this);
            }
        else if(t.equals(cancelToken))
            eventBus.showMain();
        else
            eventBus.showMain();
    }

    public boolean checkPendingRequest() {
        // This fires once a deadline is set and either a fix arrives or the deadline passes. The
        // query centres the map only if a fix exists. What waited runs once.
        if(deadline != 0L && (network.hasFix() || System.currentTimeMillis() > deadline)) {
            // Cleared first so the check fires only once for each time the deadline is armed.
            // Parked work is tried in this order: query, then route, then tryStart texts.
            deadline = 0L;
            if(pendingQuery != null) {
                if(network.hasFix())
					renderer.centerOn(network.getLocation());
				
				openPage(pendingQuery, 2);
            } else 
				if(pendingRoute != null)
					startRoute(pendingRoute, pendingDestination);
				else if(originText != null) {
					// tryStart's current-location place: its result comes with the fix, if one came.
					if(network.hasFix())
						searchView.addSingleResult(originText, versionText, null, message, network.getLocation(), 0, 0);
					clearText();
				}
			
            return true;
        }
        return false;
    }

    /**
     * True when the bounds are taller than the viewport, meaning there is vertical room to scroll.
     */
    public boolean isDirtyRight() {
        return bounds.height > scrollRect.height;
    }

    /**
     * True when the bounds are wider than the viewport, meaning there is horizontal room to
     * scroll.
     */
    public boolean isDirtyBottom() {
        return bounds.width > scrollRect.width;
    }

    /**
     * The edges are inclusive, so a rectangle that only touches the viewport counts as visible.
     */
    public boolean isInView(int x, int y, int w, int h) {
		if(y + h >= scrollRect.y && y <= scrollRect.getBottom() && x + w >= scrollRect.x &&
			  x <= scrollRect.getRight())
			return true;
		else 
			return false;
    }

    public boolean handlesKeys() {
		ScreenController activePanel = activeScreen();
		return activePanel != null && activePanel.canHandleKeys();
    }

    public void paintBackground(PaintContext gc) {
        ScreenController activePanel = activeScreen();
		if(activePanel != null)	
			activePanel.paintOverlays(gc);
    }

    /**
     * Order matters: the active panel's background first, then the photo panel unless it is the
     * active one, then the active panel on top.
     */
    public void paintActive(PaintContext gc) {
        ScreenController activePanel = activeScreen();
        if(activePanel != null) {
            activePanel.paintBackground(gc);
            if(activePanel != photoView && photoView != null)
				photoView.paintAll(gc);
            
            activePanel.paintAll(gc);
        }
    }

    /**
     * Panel-holder role: builds the five panels on the same bus, map and network. It also points
     * historyContainer's reporter at the new history view.
     */
    public StartupScreen(MainController bus, DurationPalette palette, Renderer map, LocationReporter network, Callback searchContainer, 
						LocationReporter historyContainer, Callback directions, CommandTable commandPanel, PositionMarker positionMarker) {
		searchView = new SearchResultsView(bus, map, network, searchContainer);
        locationScreen = new LocationScreen(bus, map, network, searchContainer);
		historyView = new LocationHistoryView(bus, palette, map, network, commandPanel,
				      searchContainer, historyContainer, directions, positionMarker);
        
		historyContainer.reporter = historyView;
        directionsView = new DirectionsListPanel(bus, map, network, searchContainer);
        photoView = new PhotoField(bus, map, network);
        photoView.setCursor(ScoreElement.sharedInstance());
    }

    public StartupScreen(GeoPoint lat, String b, String money, String notes, GeoPoint primary, GeoPoint secondary) {
        origin = lat;
        originText = b;
        versionText = money;
        message = notes;
        this.primary = primary;
        this.secondary = secondary;
    }

    public StartupScreen(LocationReporter network, Renderer map, SearchResultsView searchView, MainController inputHandler) {
        this.network = network;
        renderer = map;
        this.searchView = searchView;
        eventBus = inputHandler;
    }

    public StartupScreen(Renderer2 versionStyle, String versionText, int initStage, int mode) {
        this.versionStyle = versionStyle;
        this.mode = mode;
        this.versionText = versionText;
        this.initStage = initStage;
        // Eight characters per second. For example, "Hello" plus the seven-space gap is 12
        // characters, giving 1500 ms per cycle.
        periodMs = (1000 * (versionText.length() + "       ".length())) / 8;
        dirLeft = versionStyle.stringWidth(versionText) + versionStyle.stringWidth("       ");
    }

    /**
     * Viewport role. The four codes become the directions that adjustScroll, isAtEdge and
     * canScrollTo compare against, and each step keeps 25 percent.
     */
    public StartupScreen(int dirUp, int down, int left, int right) {
        bounds = new Rect();
        scrollRect = new Rect();
        periodMs = 25;
        this.dirUp = dirUp;
        this.mode = down;
        this.dirLeft = left;
        this.initStage = right;
    }

    /**
     * The bounds change, so the viewport is clamped again at once. setScrollOffset, by contrast,
     * applies no clamping.
     */
    public void setBounds(int x, int y, int w, int h) {
        bounds.x = x;
        bounds.y = y;
        bounds.width = w;
        bounds.height = h;
        clampViewport();
    }

    public void setScrollOffset(int x, int y) {
        scrollRect.x = x;
        scrollRect.y = y;
    }

    public void showRouteB(Route model) {
        locationScreen.setup(model, 2);
    }

    public void showRouteA(Route model) {
        locationScreen.setup(model, 1);
    }

    public void showRouteC(Route model) {
        locationScreen.setup(model, 3);
    }

    private void showSearchPage(CharStrings page, boolean alt) {
        searchView.showPage(page, alt);
    }

    private static int max3(int a, int b, int c) {
        return Math.max(a, Math.max(b, c));
    }

    private static int min3(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    /**
     * Takes periodMs as a percentage; for example, 200 at 25 gives 50.
     */
    private int scale(int offset) {
        return (offset * periodMs) / 100;
    }

    public boolean pageHasFlag(short flags) {
        return searchView.pageHasFlag(flags);
    }

    /**
     * Dialog-handler role for readFrom and onAction.
     */
    public StartupScreen(GoogleNav p1, MainController p2) {
        googleNav = p1;
        eventBus = p2;
        // Ids 1 and 2 distinguish the two buttons that onAction compares against.
        confirmToken = Token.create(LocationReporter.getLocalizedString(571), Token.TYPE_4, 1);
        cancelToken = Token.create(LocationReporter.getLocalizedString(43), Token.TYPE_3, 2);
    }

    private static void rememberPlacemark(Codec r) {
        RecentList memory = RecentList.getInstance("locationMemory");
        memory.addItem(Waypoint.fromPlacemark(r));
    }

	/**
	 * Writes six '\004'-separated fields in the order parse reads them. A null point leaves its
	 * field empty.
	 */
	public void appendState(StringBuffer state) {
        state.append(origin.toString());
        state.append('\004');
        state.append(StringUtil.encode(originText));
        state.append('\004');
        state.append(StringUtil.encode(versionText));
        state.append('\004');
        state.append(StringUtil.encode(message));

        state.append('\004');
        if(primary != null) 
			state.append(primary.toString());

        state.append('\004');
        if(secondary != null)
			state.append(secondary.toString());
	}
	
	/**
	 * Places without a label are not stored.
	 */
	private static void rememberLocation(ChildList place) {
        RecentList memory = RecentList.getInstance("locationMemory");
        if(place.label != null)
			memory.addItem(Waypoint.ofQueryText(place.label));
	}
	
	private static void rememberQuery(ChildList place) {
        RecentStrings memory = RecentStrings.getInstance("queryMemory");
        if(place.label != null)
			memory.addString(place.label);
	}

	/**
	 * Together with startPending and resetPending, this changes mode only from the states shown,
	 * and state 3 is never left from here.
	 */
	public final void markPending() {
        if(mode != 3)
            mode = 2;
	}
	
    public final void resetPending() {
        if(mode == 1)
            mode = 0;
	}
	
    public final void startPending() {
        if(mode == 0)
            mode = 1;
	}
	
    public boolean hasOrigin() {
        return !StringUtil.isEmpty(originText);
    }

    public boolean isNotPhotoScreen() {
        return activeScreen() != photoView;
    }

    public boolean isNavigable() {
        return activeScreen().isNavigable();
    }

    public void restoreSearchState() {
    	this.searchView.restoreState();
    }
    
    public void saveSearchState() {
      	this.searchView.saveState();
    }
    
    public StartupScreen() {
	}

    public boolean isReady() {
        ActionHandler[] subelements = null;
        return subelements.length > 0;
    }

    public boolean isVisible2() {
        return 0 < 0;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    public int getIndex() {
        return 4;
    }

    /**
     * Nulling originText is how checkPendingRequest and onPageLoaded tell that no tryStart result
     * is waiting.
     */
    public void clearText() {
        versionText = originText = message = null;
    }

    public final void clearImages() {
 		iconImage = footerImage = null;
    }
    
    public final void resetImages() {
        clearImages();
        setRecordBytes(null);
    }

    /**
     * The bar assumes ten stages; for example, stage 3 shows 30 percent.
     */
    public void advanceInitStage() {
        initStage++;
        progressBar.setPercent((100 * initStage) / 10);
        display.redraw();
    }

    /**
     * Builds a multi-line message that paintSplash splits on '\n' and draws at the top left.
     */
    public void recordError(Exception e) {
        message = "Error: \n";
        message += e.getMessage();
        message += "\n";
        message += "Exception: \n";
        message += e.getClass().toString();
        message += "\n";
        message += "Init Stage: " + initStage;
        display.redraw();
    }

    public void scroll(int i) {
        adjustScroll(i, null);
    }

    public boolean isInView(Rect v) {
        return isInView(v.getX(), v.getY(), v.getWidth(), v.getHeight());
    }

    public void setViewport(Rect viewport) {
        updateViewport(viewport.getX(), viewport.getY(), viewport.getWidth(), viewport.getHeight());
    }

    /**
     * Writes two strings: the platform id, then the app version.
     */
    public void writeTo(DataOutput out) throws IOException {
        out.writeUTF(googleNav.getPlatformId());
        out.writeUTF(LocationReporter.getInstance().getVersion());
    }

	/**
	 * Every query from this class opens with the same fixed arguments, differing only in query and
	 * type.
	 */
	private void openPage(String q, int type) {
		eventBus.openPage(q, type, 2, -1, null, "o", null);
	}
	
    private void populateScreen(CharStrings page, int indices) {
        locationScreen.populate(page, true, indices);
    }

    /**
     * Resets all five panels; i and j are not read.
     */
    public void resetAll(int i, int j) {
		searchView.resetAll();
        historyView.resetAll();
        directionsView.resetAll();
        photoView.resetAll();
        locationScreen.resetAll();
    }

}
