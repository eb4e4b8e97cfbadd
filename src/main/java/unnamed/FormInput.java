/*
 * A control for one HTML form element, chosen by tag and type attribute into an integer type that
 * drives sizing, painting and key handling. computeWidth and layout size the box from style
 * margins and font height, and paintControl draws it inside that box. Key code 7 on text-like
 * types opens one static input dialog shared by all instances; its Ok token comes back through
 * onAction, which writes the text into the element. Submit gathers every named value under the
 * enclosing form and hands a GET or POST message to the page's eventSink. Radio, checkbox and
 * option keep their state in element attributes, and select cycles through its child options.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FormInput extends FormControl implements ActionHandler {
    /**
     * Both tokens are matched by identity in onAction, so the same instances must be given to the
     * dialog.
     */
    private static final Token cancelButton = Token.create("Cancel", Token.TYPE_4, 0);
    private static final Token okButton = Token.create("Ok", Token.TYPE_4, 0);
    /**
     * Created lazily by the first text-like control opened and reused afterwards; setHandler on
     * each opening decides which control gets the Ok.
     */
    private static KeyBinder inputDialog;
    /**
     * Child index of the option shown by a select; computeWidth sets it, and moveSelection starts
     * from it.
     */
    private int selectedIndex;
    /**
     * Text shown by the control; the constructor ensures it is never null.
     */
    private String value;
    /**
     * The element's page: it resolves the action URL and receives submit messages through
     * eventSink.
     */
    private HtmlPage form;
    // 0 text, 1 password, 2 submit, 3 reset, 5 select, 6 radio, 7 checkbox, 8 option, 9 textarea
    private int type;

    /**
     * Starts at the parent, so the element itself is never returned. Returns null when no ancestor
     * has tag "form".
     */
    private HtmlElement findForm() {
        HtmlElement node = element.parent;
        while (node != null && !"form".equals(node.tag))
            node = node.parent;

        return node;
    }

    public final void paintOverlay(PaintContext context, int x, int y) {
        int width = HtmlPage.defaultLayoutWidth;
        if (null == this)
            super.paintOverlay(context, x, y);
    }

    /**
     * When flat is false: an optional white/light-grey inner frame, then darker grey right and
     * bottom lines and lighter grey top and left lines. Callers pass focus as flat, so a focused
     * control uses drawRaisedBorder when frame is set and drawFlatBorder otherwise.
     */
    private static void drawBorder(PaintContext context, int x, int y,
                                   int width, int height, boolean frame, boolean flat) {
        if (!flat) {
            if (frame) {
                drawFrame(context, 0xFFFFFF, 0xFFC8C8C8, x + 2, y + 2,
                        width - 4, height - 4);
            }

            int rightEdge = x + width - 2;
            int bottomEdge = y + height - 2;
            context.setColor(0xFF808080);
            int top = y + 1;
            context.drawLine(rightEdge, top + 1, rightEdge, bottomEdge - 1);
            int left = x + 1;
            context.drawLine(left + 1, bottomEdge, rightEdge - 1, bottomEdge);
            int leftEdge = left;
            context.setColor(0xFFB3B3B3);
            context.drawLine(leftEdge + 1, top, rightEdge - 1, top);
            context.drawLine(leftEdge, top + 1, leftEdge, bottomEdge - 1);
        } else if (!frame) {
            drawFlatBorder(context, x, y, width, height);
        } else {
            drawRaisedBorder(context, x, y, width, height);
        }
    }

    /**
     * Fills a white interior inset by 3 on the top and left. With highlight it draws the blue
     * focus outline instead of the grey bevel. The bevel's darker top and left lines and lighter
     * right and bottom lines give the sunken edge.
     */
    private static void drawSunken(PaintContext context, int x, int y,
                                   int width, int height,
                                   boolean highlight) {
        context.setColor(0xFFFFFFFF);
        context.fillRect(x + 3, y + 3, width - 5, height - 5);
        if (highlight) {
            drawShadow(context, x, y, width, height, true);
        } else {
            context.setColor(0xFFB3B3B3);
            int rightEdge = x + width - 2;
            int bottomEdge = y + height - 2;
            int top = y + 1;
            context.drawLine(rightEdge, top, rightEdge, bottomEdge);
            int topEdge = top;
            int innerTop = y + 2;
            int left = x + 1;
            context.drawLine(left, bottomEdge, rightEdge, bottomEdge);
            context.setColor(0xFF808080);
            context.drawLine(left, topEdge, rightEdge, topEdge);
            context.drawLine(left, topEdge, left, bottomEdge);
            context.setColor(0xFFE7E7E7);
            int innerLeft = x + 2;
            context.drawLine(innerLeft, innerTop, x + width - 3, innerTop);
            int innerLeftEdge = innerLeft;
            context.drawLine(innerLeftEdge, innerTop, innerLeftEdge,
                    y + height - 3);
            context.setColor(0xFFD9D9D9);
            context.drawLine(innerLeftEdge, innerTop, innerLeftEdge, innerTop);
        }

    }

    /**
     * Two nested blue rectangles form the focus ring. With highlight, light inner lines on the top
     * and left edges are added.
     */
    private static void drawShadow(PaintContext context, int x, int y,
                                   int width, int height, boolean highlight) {
        context.setColor(0xFF5691F0);
        context.drawRect(x + 1, y + 1, width - 3, height - 3);
        context.setColor(0xFFC3D7F8);
        context.drawRect(x, y, width - 1, height - 1);
        if (highlight) {
            context.setColor(0xFFD5E4FD);
            int innerTop = y + 2;
            int innerLeft = x + 2;
            context.drawLine(innerLeft, innerTop, x + width - 3, innerTop);
            int innerLeftEdge = innerLeft;
            context.drawLine(innerLeftEdge, innerTop, innerLeftEdge,
                    y + height - 3);
            context.setColor(0xFFBED5F9);
            context.drawLine(innerLeftEdge, innerTop, innerLeftEdge, innerTop);
        }

    }

    /**
     * Clears selected on the current option, steps with wrap-around past non-element children,
     * then copies the new option's text and marks it selected. With three element children, index
     * 0 and delta -1, the index becomes -1 and wraps to 2. The wrap checks test exactly -1 and
     * childCount, so only steps of ±1 wrap. The loop ends only if at least one child is an
     * element.
     */
    private void moveSelection(int delta) {
        element.childAt(this.selectedIndex).setAttribute("selected", (String) null);

        // step with wrap-around until an element child is reached
        while (true) {
            this.selectedIndex += delta;
            if (this.selectedIndex == -1) {
                this.selectedIndex = element.childCount() - 1;
            }

            if (this.selectedIndex == element.childCount()) {
                this.selectedIndex = 0;
            }

            if (element.nodeType(this.selectedIndex) == 1)
                break;
        }
        this.value = element.childAt(this.selectedIndex).getText();
        element.childAt(this.selectedIndex).setAttribute("selected", "true");
        this.refreshBounds();
    }

    /**
     * Only Ok acts; Cancel leaves the value and element unchanged.
     */
    public final void onAction(Token token, Object context) {
        if (token == okButton) {
            this.value = inputDialog.getText();
            if (type != 9) {
                this.element.setAttribute("value", this.value);
            } else {
                // Children are removed from the last index so the remaining indices stay valid,
                // leaving the typed text as the textarea's only content.
                while (this.element.childCount() > 0)
                    this.element.removeChildAt(this.element.childCount() - 1);

                this.element.setText(this.value);
            }

            this.refreshBounds();
        }
    }

    /**
     * For select the value starts empty and computeWidth fills it from the options. An input with
     * an unknown or missing type becomes type 0, plain text.
     */
    public FormInput(HtmlElement element) {
        super(element, true);
        this.form = element.page;
        String tag = element.tag;
        if (tag.equals("select")) {
            this.type = 5;
        } else if (tag.equals("option")) {
            this.type = 8;
            this.value = element.getText();
        } else if (tag.equals("textarea")) {
            this.type = 9;
            this.value = element.getText();
        } else {
            // The tag variable is reused here to hold the input's type attribute.
            tag = element.getAttribute("type");
            this.value = element.getAttribute("value");
            if ("password".equals(tag)) {
                this.type = 1;
            } else if ("submit".equals(tag)) {
                this.type = 2;
                if (this.value == null)
                    this.value = "Submit";
            } else if ("checkbox".equals(tag)) {
                this.type = 7;
            } else if ("radio".equals(tag)) {
                this.type = 6;
            } else if ("reset".equals(tag)) {
                this.type = 3;
                if (this.value == null)
                    this.value = "Reset";
            } else {
                this.type = 0;
            }
        }

        if (this.value == null)
            this.value = "";

    }

    /**
     * Clears checked on every element at or below parent whose name equals name, recursing only
     * into element children. A null name does nothing.
     */
    private void checkRadio(HtmlElement parent, String name) {
        if (name != null) {
            String parentName = parent.getAttribute("name");
            if (name.equals(parentName))
                parent.setAttribute("checked", (String) null);

            for (int idx = 0; idx < parent.childCount(); ++idx) {
                if (parent.nodeType(idx) == 1)
                    this.checkRadio(parent.childAt(idx), name);
            }
        }

    }

    /**
     * Walks depth-first and writes into data, so a later element with the same name overwrites an
     * earlier one. Submit and reset inputs are skipped, and radios and checkboxes count only while
     * checked. An input with no value sends "". A selected option sends its value, or its text if
     * it has none, under its parent's name.
     */
    private void collectFormData(HtmlElement element, Hashtable data) {
        String tag = element.tag;
        if ("input".equals(tag)) {
            String type = element.getAttribute("type");
            if (!"submit".equals(type) && !"reset".equals(type) &&
                    (!"radio".equals(type) && !"checkbox".equals(type) ||
                            element.hasAttribute("checked"))) {
                String name = element.getAttribute("name");
                String value = element.getAttribute("value");
                if (name != null) {
                    if (value == null)
                        value = "";

                    data.put(name, value);
                }
            }
        } else if ("textarea".equals(tag)) {
            String name = element.getAttribute("name");
            if (name != null)
                data.put(name, element.getText());
        } else if ("option".equals(tag)) {
            if (element.hasAttribute("selected")) {
                String value = element.getAttribute("value");
                if (value == null)
                    value = element.getText();

                String name = element.parent.getAttribute("name");
                if (name != null)
                    data.put(name, value);
            }
        }

        for (int idx = 0; idx < element.childCount(); ++idx) {
            if (element.nodeType(idx) == 1)
                this.collectFormData(element.childAt(idx), data);
        }

    }

    /**
     * A select handles keys 3, 4 and 7 itself; every other type reacts only to key 7, and the rest
     * goes to the superclass.
     */
    public final int getItemHeight(KeyEvent event) {
        int keyCode = event.code;
        if (this.type != 5) {
            if (keyCode == 7) {
                switch (this.type) {
                    case 0:
                    case 1:
                    case 9:
                        if (inputDialog == null) {
                            inputDialog = LocationReporter.getInstance().
                                    getSecondary().
                                    createAltView(this, "Input", okButton,
                                            cancelButton);
                        }

                        // The mode passed to the shared dialog differs for password, textarea and
                        // the remaining text types.
                        if (this.type != 1) {
                            if (this.type != 9)
                                inputDialog.setMode(0);
                            else
                                inputDialog.setMode(16777216);
                        } else {
                            inputDialog.setMode(65536);
                        }

                        inputDialog.setText(this.value);
                        inputDialog.show();
                        // Rebinding on every opening sends the shared dialog's Ok to the control
                        // that opened it last.
                        inputDialog.setHandler(this);
                        return -2;
                    case 2:
                        HtmlElement frm = this.findForm();
                        if (frm == null)
                            return -2;
                        // Pairs are joined as encoded name=value separated by '&', in Hashtable
                        // enumeration order rather than document order. For example, one entry q=x
                        // gives "q=x".
                        Hashtable<String, String> data = new Hashtable<>();
                        this.collectFormData(frm, data);
                        StringBuffer buf = new StringBuffer();
                        Enumeration it = data.keys();

                        while (it.hasMoreElements()) {
                            String name = (String) it.nextElement();
                            String value = data.get(name);
                            buf.append(StringUtil.encode(name));
                            buf.append('=');
                            buf.append(StringUtil.encode(value));
                            if (it.hasMoreElements())
                                buf.append('&');
                        }

                        String dst = this.form.
                                resolveUrl(frm.getAttribute("action"));
                        String method = frm.getAttribute("method");
                        // The method is compared case-insensitively. POST sends the query as body
                        // bytes with code 2 and the platform's default charset. Anything else
                        // sends code 1 with "?" and the query appended to the resolved action URL,
                        // for example "…/s?q=x".
                        if (method != null && method.toLowerCase().
                                equals("post")) {
                            this.form.eventSink.onMessage(this.form, 2, dst, 1,
                                    buf.toString().
                                            getBytes());
                        } else {
                            this.form.eventSink.onMessage(this.form, 1,
                                    dst + '?' + buf.toString(), 1,
                                    (byte[]) null);
                        }

                        return -2;
                    case 3:
                    case 4:
                    case 5:
                    default:
                        return super.getItemHeight(event);
                    case 6:
                        // checkRadio also clears this radio's own checked attribute, so the shared
                        // toggle below always sets it again. A radio outside any form instead
                        // flips like a checkbox.
                        if (this.findForm() != null)
                            this.checkRadio(this.findForm(),
                                    this.element.getAttribute("name"));
                        break;
                    case 7:
                        break;
                    case 8:
                        // An option flips its selected attribute, then still passes the key to the
                        // superclass.
                        this.element.
                                setAttribute("selected",
                                        !this.element.hasAttribute("selected") ?
                                                "true" : null);
                        return super.getItemHeight(event);
                }

                // Shared toggle for radio and checkbox: a checked box loses the attribute, which
                // is what painting and submitting test, and an unchecked one gets "true".
                this.element.
                        setAttribute("checked",
                                this.element.hasAttribute("checked") ? (String) null :
                                        "true");
                this.refreshBounds();
                return -2;
            }
        } else {
            switch (keyCode) {
                case 3:
                    this.moveSelection(-1);
                    return -2;
                case 4:
                case 7:
                    this.moveSelection(1);
                    return -2;
            }
        }

        return super.getItemHeight(event);
    }

    /**
     * Style lengths 38 to 41 give top, right, bottom and left margins. The content box is the
     * laid-out box minus those margins, and its origin is shifted by the margins and the inner
     * offsets.
     */
    public final void paintControl(PaintContext context, int x, int y) {
        Style theme = element.style;
        int topMargin = theme.getLength(38, cachedWidth);
        int rightMargin = theme.getLength(39, cachedWidth);
        int bottomMargin = theme.getLength(40, cachedWidth);
        int leftMargin = theme.getLength(41, cachedWidth);
        int contentWidth = this.boxWidth - leftMargin - rightMargin;
        int contentHeight = this.boxHeight - bottomMargin - topMargin;
        x = x + leftMargin + innerX;
        y = y + topMargin + innerY;
        Renderer2 font = theme.getFont();
        int fontHeight = font.getFontHeight();
        switch (this.type) {
            case 0:
            case 1:
                drawSunken(context, x, y, contentWidth, contentHeight,
                        isActiveInParent());
                context.setColor(theme.getColor(4));
                String text;
                // A non-empty password always shows exactly five asterisks, whatever its length.
                if (this.type == 1 && this.value.length() > 0) {
                    text = "*****";
                } else {
                    text = this.value;
                }

                // Text is cut to the content width minus 6, leaving 3 px on each side.
                font.drawString(context,
                        truncateText(text, font, contentWidth - 6, false),
                        x + 3, y + 3);
                return;
            case 2:
            case 3:
            case 4:
                drawBorder(context, x, y, contentWidth, contentHeight, true,
                        isActiveInParent());
                context.setColor(theme.getColor(4));
                font.drawString(context,
                        truncateText(this.value, font, contentWidth - 6, false),
                        x + 3, y + 3);
                return;
            case 5:
                drawBorder(context, x, y, contentWidth, contentHeight, false,
                        isActiveInParent());
                context.setColor(0);
                // Text is shifted by half a font height and narrowed by one font height to clear
                // the arrow triangles at both ends. Each triangle is fontHeight/4 wide and spans
                // fontHeight/2 vertically, so font height 16 gives 4 by 8.
                font.drawString(context, truncateText(value, font,
                        contentWidth - 6 - fontHeight, false),
                        x + 3 + fontHeight / 2, y + 3);
                context.fillTriangle(x + 4, y + contentHeight / 2,
                        x + 4 + fontHeight / 4,
                        y + contentHeight / 2 - fontHeight / 4,
                        x + 4 + fontHeight / 4,
                        y + contentHeight / 2 + fontHeight / 4);
                context.fillTriangle(x + contentWidth - 4,
                        y + contentHeight / 2,
                        x + contentWidth - 4 - fontHeight / 4,
                        y + contentHeight / 2 - fontHeight / 4,
                        x + contentWidth - 4 - fontHeight / 4,
                        y + contentHeight / 2 + fontHeight / 4);
                return;
            case 6:
                drawBorder(context, x, y, contentWidth, contentHeight, true,
                        isActiveInParent());
                if (this.element.hasAttribute("checked")) {
                    context.setColor(0);
                    context.fillRoundRect(x + 3, y + 3, contentWidth - 7,
                            contentHeight - 7, 4, 4);
                }
                break;
            case 7:
                drawCheck(context, x + 1, y + 1, contentWidth - 3,
                        this.element.hasAttribute("checked"), true);
                if (isActiveInParent())
                    drawShadow(context, x, y, contentWidth, contentHeight, false);

                return;
            case 8:
                context.setColor(theme.getColor(4));
                font.drawString(context,
                        truncateText(this.value, font, contentWidth - fontHeight,
                                false), x + fontHeight, y);
                drawCheck(context, x + 2, y + 2, fontHeight - 5,
                        this.element.hasAttribute("selected"), true);
                if (isActiveInParent())
                    drawShadow(context, x + 1, y + 1, fontHeight - 2,
                            fontHeight - 2, false);

                return;
            case 9:
                drawSunken(context, x, y, contentWidth, contentHeight,
                        isActiveInParent());
                context.setColor(0);
                // Rows that fit after 6 px of inset: content height 54 and font height 16 give 3.
                // Wrapping is capped at that count, and at most that many lines are drawn.
                int maxLines = (contentHeight - 6) / fontHeight;
                String lines[] = TextWrapper
                        .wrapLines(font, this.value, contentWidth, maxLines,
                                null, true);
                int lineCount = Math.min(maxLines, lines.length);

                for (int i = 0; i < lineCount; ++i)
                    font.drawString(context, lines[i], x + 3,
                            y + 3 + i * fontHeight);

                return;
        }

    }

    /**
     * An explicit style width (key 52) overrides the per-type width and is added to the side
     * margins. prefWidth always ends equal to maxWidth.
     */
    public final void computeWidth(int maxWidth) {
        Style theme = element.style;
        int fontHeight = theme.getFont().getFontHeight();
        int rightMargin = theme.getLength(39, maxWidth);
        int leftMargin = theme.getLength(41, maxWidth);
        if (!theme.hasValue(52, false)) {
            switch (this.type) {
                case 2:
                case 3:
                    // Buttons are their label's width plus 6 of padding and the side margins.
                    this.maxWidth =
                            6 + theme.getFont().stringWidth(this.value) +
                                    leftMargin + rightMargin;
                    break;
                // Also picks the shown option and selectedIndex, which moveSelection later starts
                // from: the first option, or the selected one. If several options are selected,
                // the last one wins. Width is the widest option text plus fontHeight for the
                // arrows, 6 of padding and the margins.
                case 5:
                    int maxTextWidth = 0;

                    for (int idx = 0; idx < this.element.childCount(); ++idx) {
                        if (this.element.nodeType(idx) == 1) {
                            HtmlElement option = this.element.childAt(idx);
                            String text = option.getText();
                            if ((this.value.length() == 0) ||
                                    option.hasAttribute("selected")) {
                                this.value = text;
                                selectedIndex = idx;
                            }

                            maxTextWidth =
                                    Math.max(maxTextWidth, theme.getFont()
                                            .stringWidth(text));
                        }
                    }

                    maxTextWidth += fontHeight + 6 + leftMargin + rightMargin;
                    this.maxWidth = maxTextWidth;
                    break;
                case 6:
                case 7:
                    // Radio and checkbox are square boxes of font height minus 2, matching the
                    // height layout gives them.
                    this.maxWidth = fontHeight - 2 + leftMargin + rightMargin;
                    break;
                case 8:
                    // Option width is the text width plus one font height for the check drawn
                    // before it; no margins are added.
                    this.maxWidth = fontHeight + theme.getFont().stringWidth(
                            this.value);
                    break;
                case 9:
                    // Cols count half-font-height characters with no margins: the default 40 at
                    // font height 16 gives 320.
                    this.maxWidth = this.element.getIntAttribute("cols", 40) * fontHeight / 2;
                    break;
                default:
                    // Size counts characters at half the font height: the default 20 at fontHeight
                    // 16 gives 160 plus margins. A size that is not a number also falls back to
                    // the default 20.
                    int charCount = this.element.getIntAttribute("size", 20);

                    this.maxWidth = charCount * fontHeight / 2 + leftMargin +
                            rightMargin;
            }
        } else {
            this.maxWidth = leftMargin + theme.getLength(52, maxWidth) +
                    rightMargin;
        }

        this.prefWidth = this.maxWidth;
    }

    /**
     * Recomputes only when the width changes or nothing has been laid out yet. The box width is
     * capped at the offered width.
     */
    public final void layout(int width, LayoutListener layoutContext,
                             boolean recursive) {
        if (this.cachedWidth != width || !laidOut) {
            this.cachedWidth = width;
            Style theme = this.element.style;
            int topMargin = theme.getLength(38, width);
            int bottomMargin = theme.getLength(40, width);
            int fontHeight = theme.getFont().getFontHeight();
            int available;
            if (!theme.hasValue(52, true))
                available = this.measureWidth(width);
            else
                available = this.fixedWidth(width);
            this.boxWidth = Math.min(width, available);
            switch (this.type) {
                case 6:
                case 7:
                    this.boxHeight = fontHeight - 2 + topMargin + bottomMargin;
                    break;
                case 8:
                    this.boxHeight = fontHeight + topMargin + bottomMargin;
                    break;
                case 9:
                    // Rows default to 3, also when the value is not a number. Each row adds
                    // fontHeight, plus 6 for the inset.
                    int rowCount = this.element.getIntAttribute("rows", 3);

                    this.boxHeight =
                            rowCount * fontHeight + 6 + topMargin + bottomMargin;
                    break;
                default:
                    // Single-line types get one font height plus 6 of inset: font height 16 gives
                    // 22 plus margins.
                    this.boxHeight = fontHeight + 6 + topMargin + bottomMargin;
            }

            this.setWidth(boxWidth);
            this.setHeight(boxHeight);
        }

    }
}
