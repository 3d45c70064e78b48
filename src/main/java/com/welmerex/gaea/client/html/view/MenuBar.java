/*
 * Shows a row of menu cells built from an HTML element's child nodes, where a cell can own submenu
 * cells that open in a popup above or below the bar. The constructor applies theme colours and
 * images, reads the element's own layout attributes, and turns the child nodes into MenuCell
 * objects. The first draw loads the style images, lays out the cell rectangles and parses the tip
 * style. Pointer-down and click events then mark cells pressed or selected, open or close the
 * popup, and run a cell's bound view or href. The popup's geometry is held in menuRect and
 * arrowRect: layoutPopup and layoutCellGrid compute it and drawPopup paints it. setMenuHtml and
 * insertMenuHtml rebuild the cells from a markup fragment, and toXml writes them back as menu and
 * submenu elements.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.GestureEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.RenderOptions;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.ui.GraphicsContext;
import android.graphics.Point;
import com.welmerex.gaea.client.ui.Rectangle;
import com.welmerex.gaea.client.ui.Size;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.graphics.TextMetrics;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.view.ViewStyle;
import com.welmerex.gaea.client.view.ViewStyleManager;
import com.welmerex.xpush.util.xml.XmlEscaper;

import java.util.ArrayList;

/**
 * Element view for the menu bar. Top-level cells live in cells, and each cell keeps its own
 * subCells. Selection and press state sit on the cells themselves, so getSelectedCell, the hit
 * tests and the drawing methods all read the same flags.
 */
public class MenuBar extends ElementView {

   
    /**
    * Data
    */

    Rectangle arrowRect = new Rectangle();
    /**
     * Popup rectangle in absolute screen coordinates, which arrowRect just above shares. It is
     * zero-sized while the popup is closed, so drawPopup and hitTest see nothing. It is replaced
     * by a new zero rectangle on collapse and on a pointer-down that closes the popup.
     */
    Rectangle menuRect = new Rectangle();    
    
    /**
     * Top-level cells in document order, each one a MenuCell. Drawing iterates every entry, but
     * layoutCellRects and drawCellTips only handle the first ten.
     */
    public ArrayList cells = new ArrayList();
    
    /**
     * Font for bar and popup text, created in attachTo. Layout reads its lineHeight and uses it to
     * measure text widths, so attachTo must run before the first draw or popup layout.
     */
    TextMetrics cellFont;
    
    /**
     * Fallback overlay image painted over the whole bar when there is no selected-background
     * drawable and no colour. draw fetches it once from app resources and keeps it here.
     */
    public Drawable overlayDrawable;

    
    /**
     * Bar-wide image shown behind every cell. Both applyThemeStyles and loadStyles parse keys into
     * it, and only loadStyles also loads its drawable.
     */
    CellStyle backgroundImage = new CellStyle();    
    /**
     * Image painted over the whole bar after the cell colours. loadStyles prefers its focus source
     * and falls back to the plain source unless a colour was set.
     */
    CellStyle selectedBackground = new CellStyle();
    /**
     * Default per-cell image used by drawCellBackground. It is the fallback when the pressed or
     * current image has no drawable.
     */
    CellStyle cellBackground = new CellStyle();
    /**
     * Per-cell image for a pressed cell. drawCellBackground draws it when it has a drawable.
     */
    CellStyle clickBackground = new CellStyle();
    /**
     * Per-cell image for the selected cell. drawCellBackground draws it when it has a drawable.
     */
    CellStyle currentBackground = new CellStyle();
    
    
    /**
     * Fill colour for the bar, and also for the popup's rounded body and arrow. A value of 0 skips
     * the bar fill in draw but still reaches drawPopup.
     */
    int bgColor;
    /**
     * Text colour for an idle cell. drawCellContent picks it when the cell is neither pressed nor
     * selected.
     */
    int menuColor;
    /**
     * Text colour for a pressed cell. Pressed wins over selected in drawCellContent.
     */
    int menuClickColor;
    /**
     * Text colour for the selected cell.
     */
    int menuCurrentColor;
    /**
     * Rounded fill colour behind a pressed cell in drawCellColor. A value of 0 means no fill is
     * drawn.
     */
    int menuBgClickColor;
    /**
     * Rounded fill colour behind the selected cell in drawCellColor. A value of 0 means no fill is
     * drawn.
     */
    int menuBgCurrentColor;
    
    /**
     * Style key for the bar-wide selected background. It is read from the theme and then again
     * from the element style.
     */
    String selectedBackgroundKey = null;
    /**
     * Index of the top cell whose popup is open, or -1 when no popup is open. onClick sets it;
     * collapseMenu and a closing pointer-down reset it.
     */
    public int selectedCellIndex = -1;
    /**
     * Index last passed to setSelectedIndex. setMenuHtml and insertMenuHtml also set it, and
     * insertMenuHtml shifts it when cells are inserted in front of it.
     */
    public int currentIndex = -1;
    
    final int maxCells = 100;
    /**
     * Number of columns in a horizontal popup grid. collapseMenu and animateExpand pass it to
     * layoutPopup and layoutCellGrid.
     */
    final int popupColumns = 5;
    /**
     * Set once resolveBindPages has linked cells to their views. The two HTML-rebuild methods
     * clear it so the new cells are bound as well.
     */
    private boolean cellsBound = false;
       
    /**
     * Font size worked out in attachTo from a base size and the element style.
     */
    private int textSize;

    /**
     * Style keys for the per-cell images, kept from the last parse.
     */
    private String cellBackgroundKey;
    private String currentBackgroundKey;
    
    /**
     * Bar cell layout: icon over text (MIX), icon only (IMAGE) or text only (TEXT). The theme sets
     * it first and the element attribute may then override it.
     */
    MenuCellType cellType = MenuCellType.MENUCELLTYPE_MIX;
    /**
     * Popup cell mode read from an attribute, defaulting to "mix". Only "mix" (case-insensitive)
     * reserves icon space in popup layout. It is separate from cellType, which only shapes the
     * bar.
     */
    private String cellMode;
    /**
     * Popup shape. V gives a single-column list centred on the selected cell; H gives a full-width
     * grid of popupColumns columns.
     */
    MenuBarLayout layout = MenuBarLayout.MENUBARLAYOUT_V;
    
    /**
     * True while the popup is open or opening. onClick and onPointerDown read it to decide whether
     * a tap on the same cell closes the popup or keeps it.
     */
    public boolean expanded = false;

    
    /**
     * Last parsed bar background key. loadStyles passes it to the style as the fallback, so the
     * theme value survives when the element style has none.
     */
    private String backgroundKey = "";
    private String clickBackgroundKey = "";

    /**
     * True when layoutPopup flipped the popup under the bar. The collapse and expand animations
     * and the arrow direction in drawPopup depend on it.
     */
    boolean showBelow;
    
    /**
     * Style for the tip badges drawn by drawCellTips. draw parses it from the element style on the
     * first draw and sets this bar as its owner.
     */
    public FrameStyle tipStyle;

    /**
     * Construction and layout
     */

    
    public MenuBar(HtmlNode node){
        // ElementView's constructor runs first, so elementNode and the attributes are available to
        // the steps below.
        super(node);
        
        tipStyle = new FrameStyle();
        // Theme values go in first so that readLayoutAttrs can override cell type and layout from
        // the element's own attributes. The theme branches map unknown values too, while the
        // attribute branches leave unknown values alone.
        applyThemeStyles();
        
        readLayoutAttrs();
        // Cells are built last. Their styles merge getStyleScope and getDefaultStyle, which need
        // the attributes parsed above.
        bindCells();
    }
    
    /**
     * Turns each child node of the element into a top cell and each grandchild into a subcell,
     * then leaves at most one selected top cell and at most one selected subcell. Any earlier
     * cells are discarded first. Unlike setMenuHtml, this method does not set currentIndex.
     */
    private void bindCells() {
        cells.clear();
        
        final int c = this.elementNode.getChildCount();
        // These indexes record the last selected top cell, and the parent index and position of
        // the last selected subcell. -1 means no node was marked selected.
        int activeCell = -1;
        int activeSubMenuCell = -1;
        int activeSubMenu = -1;
        for (int i = 0; i < c; ++i) {
            final HtmlNode node = this.elementNode.getChild(i);
            final AttributeSet attrs = node.getAttributes();
            MenuCell cell = new MenuCell();
            // Every field is read as a string with an empty default, so a missing attribute gives
            // "" and never null. That is why later length checks on these fields do not need a
            // null test.
            cell.id = attrs.getString(228, "");
            cell.text = attrs.getString(251, "");
            cell.bindPage = attrs.getString(714, "");
            cell.href = attrs.getString(216, "");
            cell.name = attrs.getString(200, "");
            cell.target = AppUtils.parseTarget(attrs
                            .getString(234, ""));
            cell.iconKey = attrs.getString(258, "");
            // Each icon key is parsed into the cell's own image holder. Drawables are loaded
            // later, in drawCellContent, on every draw.
            AppUtils.parseImage(cell.iconKey, cell.icon, this, null);
            cell.clickIconKey = attrs.getString(279, "");
            AppUtils.parseImage(cell.clickIconKey, cell.clickIcon, this, null);
            cell.currentIconKey = attrs.getString(665, "");
            AppUtils.parseImage(cell.currentIconKey, cell.currentIcon, this, null);
            // When several top nodes are marked selected, only the last one's index is kept. The
            // clean-up after the loop then clears the others.
            cell.selected = attrs.getBoolean(232, false);
            if (cell.selected)
                activeCell = i;                
            // The tip flag is true only for the text "true", in any letter case. Any other value,
            // including an empty one, turns the tip off.
            String istip = attrs.getString(680, "");
            if(istip.equalsIgnoreCase("true")){
                cell.showTip = true;                
            }else {
                cell.showTip = false;
            }
            String tiptext = attrs.getString(681, "");
            cell.tip.setText(tiptext);
                    
            cell.styleText = attrs.getString(238, "");
            // Scope style goes in first and the element default second, and the cell's inline
            // style text overrides both through set.
            cell.style.merge(getStyleScope());
            cell.style.merge(getDefaultStyle());
            // The inline style is split on ';' and each piece at its first ':'. Example:
            // "menu-color:red;bad" sets menu-color to "red" and skips "bad", which has no colon. A
            // value that itself holds a colon keeps everything after the first one.
            if(cell.styleText.length() > 0){
                ArrayList v = AppUtils.split(cell.styleText, ';');
                for(int p = 0;p<v.size();p++){
                    String str = (String)v.get(p);
                    int pos = str.indexOf(":");
                    if(pos >=0){
                        String key = str.substring(0,pos);
                        String value = str.substring(pos + 1);  
                        cell.style.set(key,value);
                    }
                }
            }
            // Per-cell background images come from the merged style, so an inline background
            // overrides the scope value. They are drawn by drawCellContent, separately from the
            // bar-wide images.
            AppUtils.parseImage(cell.style.getBackgroundImage(""), cell.background, this, null);
            AppUtils.parseImage(cell.style.getClickBackgroundImage(), cell.clickBackground, this, null);
            AppUtils.parseImage(cell.style.getCurrentBackgroundImage(), cell.currentBackground, this, null);

            
            // Submenu cells read the same fields as top cells except the tip attributes. Their
            // icon keys are parsed but not stored on the subcell.
            for(int c1=0;c1<node.getChildCount();c1++){
                HtmlNode  node1 = node.getChild(c1);
                AttributeSet attrs1 = node1.getAttributes();
                MenuCell cell1 = new MenuCell();            
                cell1.selected = attrs1.getBoolean(232, false);
                if (cell1.selected){
                    
                    // A later selected subcell anywhere in the menu overwrites both indexes.
                    // Example: selected subcells at (0,2) and (3,1) leave parent 3 and position 1.
                    activeSubMenuCell = i;
                    activeSubMenu = c1;
                }
                cell1.id = attrs1.getString(228, "");
                cell1.text = attrs1.getString(251, "");
                cell1.href = attrs1.getString(216, "");        
                cell1.bindPage = attrs1.getString(714, "");
                cell1.name = attrs1.getString(200, "");
                cell1.target = AppUtils.parseTarget(attrs1
                        .getString(234, ""));                        
                AppUtils.parseImage(attrs1.getString(258, ""), cell1.icon, this, null);
                
                AppUtils.parseImage(attrs1.getString(279, ""), cell1.clickIcon, this, null);
                
                AppUtils.parseImage(attrs1.getString(665, ""), cell1.currentIcon, this, null);
                
                cell1.styleText = attrs1.getString(238, "");
                cell1.style.merge(getStyleScope());
                cell1.style.merge(getDefaultStyle());
                if(cell1.styleText.length() > 0){
                    ArrayList v = AppUtils.split(cell1.styleText, ';');
                    for(int p = 0;p<v.size();p++){
                        String str = (String)v.get(p);
                        int pos = str.indexOf(":");
                        if(pos >=0){
                            String key = str.substring(0,pos);
                            String value = str.substring(pos + 1);  
                            cell1.style.set(key,value);
                        }
                    }
                }
                AppUtils.parseImage(cell1.style.getBackgroundImage(""), cell1.background, this, null);
                AppUtils.parseImage(cell1.style.getClickBackgroundImage(), cell1.clickBackground, this, null);
                AppUtils.parseImage(cell1.style.getCurrentBackgroundImage(), cell1.currentBackground, this, null);
                cell.subCells.add(cell1);
            }
            // A top cell is added only after all of its subcells, so subCells is complete when the
            // cell enters the list.
            cells.add(cell);
        }
                
        // Keeps only the last selected top cell. Example: nodes 1 and 3 both selected give
        // activeCell 3, so node 1 is cleared and node 3 stays selected.
        if (activeCell != -1) {
            for (int i = 0; i < cells.size(); ++i) {
                MenuCell cell = (MenuCell)cells.get(i);
                if (i != activeCell)
                    cell.selected = false;
            }
        }
        // Clears every selected subcell except the one recorded above, including the selected
        // subcells under other parents.
        if(activeSubMenu !=-1){
            for (int i = 0; i < cells.size(); ++i) {
                MenuCell cell = (MenuCell)cells.get(i);
                if (i == activeSubMenuCell){
                    for(int c1=0;c1<cell.subCells.size();c1++){
                        MenuCell cell1 = (MenuCell)cell.subCells.get(c1);
                        if(c1 != activeSubMenu){
                            cell1.selected = false;                            
                        }
                    }
                }else {
                    for(int c1=0;c1<cell.subCells.size();c1++){
                        MenuCell cell1 = (MenuCell)cell.subCells.get(c1);
                            cell1.selected = false;                            
                    }                    
                }
            }
        }
    }


    
    /**
     * Called once, from the first draw. It re-reads colours and image keys from the element style,
     * passing the theme values currently in the fields as fallbacks, and then loads the drawables
     * through the shared image loader for the current page.
     */
    private void loadStyles() {
        ImageLoader imageLoader = AppContext.imageLoader;
        
        // Each getter gets the current field as its default, so an element style without that
        // property keeps the theme value.
        this.bgColor = style.getBackgroundColor(this.bgColor,true);
        
        this.menuColor = style.getColor(this.menuColor, false, "menu-color");
        
        this.menuClickColor = style.getColor(this.menuClickColor, false, "menu-click-color");
        
        this.menuCurrentColor = style.getColor(this.menuCurrentColor,false, "menu-current-color");
        
        this.menuBgClickColor = style.getColor(this.menuBgClickColor,true, "menu-background-click-color");

        this.menuBgCurrentColor = style.getColor(this.menuBgCurrentColor,true, "menu-background-current-color");
            
        // The null checks on the image holders guard against release, which sets them to null.
        this.backgroundKey = style.getBackgroundImage(this.backgroundKey);
        if (this.backgroundImage == null)
            this.backgroundImage = new CellStyle();
        AppUtils.parseImage(this.backgroundKey, this.backgroundImage, this, null);
        
        // A drawable is loaded only for a non-empty source. Otherwise drawable keeps whatever it
        // held, and draw skips a null drawable.
        if (this.backgroundImage.source != null && this.backgroundImage.source.length() > 0)
            this.backgroundImage.drawable = imageLoader.load(this.backgroundImage.source, HtmlPage.getCurrent());
        
        selectedBackgroundKey = style.getSelectedBackgroundImage();
        if(selectedBackgroundKey !=null && selectedBackgroundKey.length() > 0){
            AppUtils.parseImage(selectedBackgroundKey, selectedBackground, this, null);            
        }
        // A focus source takes priority. Without one, the plain source is loaded only when no
        // colour was set, so a colour-only selected background gets no drawable and draw then
        // skips the default overlay.
        if (this.selectedBackground.hasFocusSource && this.selectedBackground.focusSource != null)
            this.selectedBackground.drawable = imageLoader.load(this.selectedBackground.focusSource, HtmlPage.getCurrent());
        else if(!this.selectedBackground.colorSet){
            this.selectedBackground.drawable = imageLoader.load(this.selectedBackground.source, HtmlPage.getCurrent());
        }
        
        // The three per-cell bar images below follow the same steps: take the key from the style,
        // parse it only if it is non-empty, and load the drawable only if the parsed source is
        // non-empty.
        this.cellBackgroundKey = style.getMenuBackgroundImage();
        if (this.cellBackground == null)
            this.cellBackground = new CellStyle();
        if(cellBackgroundKey != null && cellBackgroundKey.length() > 0)
            AppUtils.parseImage(this.cellBackgroundKey, this.cellBackground, this, null);
        if (this.cellBackground.source != null && this.cellBackground.source.length() > 0)
            this.cellBackground.drawable = imageLoader.load(this.cellBackground.source, HtmlPage.getCurrent());
        
        this.clickBackgroundKey = style.getMenuClickBackgroundImage();
        if (this.clickBackground == null)
            this.clickBackground = new CellStyle();
        if(clickBackgroundKey != null && clickBackgroundKey.length() > 0)
            AppUtils.parseImage(this.clickBackgroundKey, this.clickBackground, this, null);
        if (this.clickBackground.source != null && this.clickBackground.source.length() > 0)
            this.clickBackground.drawable = imageLoader.load(this.clickBackground.source, HtmlPage.getCurrent());
        
        this.currentBackgroundKey = style.getMenuCurrentBackgroundImage();
        if (this.currentBackground == null)
            this.currentBackground = new CellStyle();
        if(currentBackgroundKey != null && currentBackgroundKey.length() > 0)
            AppUtils.parseImage(this.currentBackgroundKey, this.currentBackground, this, null);
        if (this.currentBackground.source != null && this.currentBackground.source.length() > 0)
            this.currentBackground.drawable = imageLoader.load(this.currentBackground.source, HtmlPage.getCurrent());    
    }

    /**
     * Links cells to MenuCellView elements on the page whose id matches the cell's bindPage value,
     * and points each view back to this bar and its cell. After the first run it returns at once
     * until cellsBound is cleared.
     */
    private void resolveBindPages() {
        // The flag is set before the loop. A lookup that finds nothing is therefore not retried on
        // later calls.
        if (this.cellsBound)
            return;
        
        this.cellsBound = true;
        for (int i = 0; i < cells.size(); ++i) {
            final MenuCell cell = (MenuCell)cells.get(i);
            // A top cell with no bindPage has its subcells bound instead. A top cell with a
            // bindPage binds itself, and its subcells are then never bound.
            if (cell.bindPage == null || cell.bindPage.length() == 0) {
               ArrayList subCells = cell.subCells ;
               for(int j=0; j<subCells.size();j++) {
                   MenuCell subCell = (MenuCell)subCells.get(j);
                   final ElementView view = this.getPage().getElementById(subCell.bindPage);
                   // A missing element, or an element of another view type, leaves bindView null,
                   // and clickCell then falls back to href.
                   if (view == null || !(view instanceof MenuCellView))
                       continue;
                   subCell.bindView = (MenuCellView)view;
                   subCell.bindView.menuBar = this;
                   subCell.bindView.cell = subCell;
               }
               
            }else {
                final ElementView view = this.getPage().getElementById(cell.bindPage);
                if (view == null || !(view instanceof MenuCellView))
                    continue;
                cell.bindView = (MenuCellView)view;
                cell.bindView.menuBar = this;
                cell.bindView.cell = cell;
            }
            
        }
    }

    /**
     * Draws a tip badge for each of the first ten cells whose showTip is set. The badge sits at
     * the icon's right edge, or at the text's right edge for text-only cells, and is shifted in
     * from the bar rectangle passed as rect.
     */
    private void drawCellTips(final GraphicsContext canvas,Rectangle rect){
        // Only the first ten cells get tips, matching the ten cells that layoutCellRects
        // positions.
        int max = cells.size();
        if(max > 10){
            max = 10;
        }
        for (int i = 0; i < max; ++i) {
        final MenuCell cell = (MenuCell)cells.get(i);
        
        if(!cell.showTip){
            continue;
        }
        // The MIX and IMAGE branches place the badge the same way, against iconRect. The final
        // branch uses textRect because text-only cells have no icon rectangle laid out.
        if (this.cellType == MenuCellType.MENUCELLTYPE_MIX){
            
            Size size = cell.tip.measure(tipStyle);
            
            Rectangle tipRect = new Rectangle(0,0,size.width, size.height);
            
            // The badge starts dip(8) left of the icon's right edge so that it overlaps the icon
            // corner. If it would pass the cell's right edge, it is pulled back to end exactly
            // there. Example: icon ending at 60 with dip(8) as 16 gives x 44; a width of 30 ends
            // at 74, past a cell end of 70, so x becomes 40.
            tipRect.x =  cell.iconRect.x + cell.iconRect.width - AppUtils.dip(8);
            if(tipRect.x + tipRect.width > cell.rect.x + cell.rect.width){
                tipRect.x = cell.rect.x + cell.rect.width-tipRect.width;
            }
            tipRect.x += rect.x;
            // Bar cells have rect.y 0, so the badge sits dip(2) below the top of the bar. The
            // clamp below keeps it from starting above the bar.
            tipRect.y = cell.rect.y + AppUtils.dip(2);
            tipRect.y += rect.y;
            if(tipRect.y < rect.y){
                tipRect.y = rect.y;
            }
                            
            cell.tip.draw(canvas, tipRect, cell.tip,tipStyle);            
        }else if (this.cellType == MenuCellType.MENUCELLTYPE_IMAGE){
            
            Size size = cell.tip.measure(tipStyle);
            
            Rectangle tipRect = new Rectangle(0,0,size.width, size.height);
            
            tipRect.x =  cell.iconRect.x + cell.iconRect.width - AppUtils.dip(8);
            if(tipRect.x + tipRect.width > cell.rect.x + cell.rect.width){
                tipRect.x = cell.rect.x + cell.rect.width-tipRect.width;
            }
            tipRect.x += rect.x;
            tipRect.y = cell.rect.y + AppUtils.dip(2);
            tipRect.y += rect.y;
            if(tipRect.y < rect.y){
                tipRect.y = rect.y;
            }
            
            cell.tip.draw(canvas, tipRect, cell.tip,tipStyle);
        }else{
            
            Size size = cell.tip.measure(tipStyle);
            
            Rectangle tipRect = new Rectangle(0,0,size.width, size.height);
            
            tipRect.x =  cell.textRect.x + cell.textRect.width - AppUtils.dip(8);
            if(tipRect.x + tipRect.width > cell.rect.x + cell.rect.width){
                tipRect.x = cell.rect.x + cell.rect.width-tipRect.width;
            }
            tipRect.x += rect.x;
            tipRect.y = cell.rect.y + AppUtils.dip(2);
            tipRect.y += rect.y;
            if(tipRect.y < rect.y){
                tipRect.y = rect.y;
            }
            
            cell.tip.draw(canvas, tipRect, cell.tip,tipStyle);
        }
                    
    }
  }
        

    /**
     * Paints one cell's own background image, icon and text at cell rects offset by rect, which is
     * the bar bounds for top cells or menuRect for popup cells. The state order is the same for
     * each layer: pressed, then selected, then idle. Images go through the image loader on every
     * call.
     */
    private void drawCellContent(MenuCell cell, int cellIndex, GraphicsContext canvas, Rectangle rect,int align) {
        // Copies of the cell rects are offset, so the stored cell-relative rects stay unchanged
        // for hit testing.
        final Rectangle cellRect = new Rectangle(cell.rect);
        cellRect.x = cellRect.x + rect.x;
        cellRect.y = cellRect.y + rect.y;
        
        ImageLoader imageLoader = AppContext.imageLoader;
        // A pressed cell uses its click background, or else its normal background. A selected cell
        // uses its current background, or else the normal one. An idle cell uses only the normal
        // one. A load that returns null draws nothing.
        if (cell.pressed) {
            
            if(cell.clickBackground != null && cell.clickBackground.hasImage) {
                Drawable icon = imageLoader.load(cell.clickBackground.getPath(), HtmlPage.getCurrent());
                if (icon != null) {
                    canvas.drawImage(icon, canvas.paint, cellRect,1, this);
                }            
            }else  if(cell.background != null && cell.background.hasImage){
                Drawable icon = imageLoader.load(cell.background.getPath(), HtmlPage.getCurrent());
                if (icon != null) {
                    canvas.drawImage(icon, canvas.paint, cellRect,1, this);
                }            
            } 
        }else if(cell.selected){
            if(cell.currentBackground != null && cell.currentBackground.hasImage){
                Drawable icon = imageLoader.load(cell.currentBackground.getPath(), HtmlPage.getCurrent());
                if (icon != null) {
                    canvas.drawImage(icon, canvas.paint, cellRect,1, this);
                }          
            }else if (cell.background != null && cell.background.hasImage){
                Drawable icon = imageLoader.load(cell.background.getPath(), HtmlPage.getCurrent());
                if (icon != null) {
                    canvas.drawImage(icon, canvas.paint, cellRect,1, this);
                }                
            }
        }else if(cell.background != null && cell.background.hasImage){
            Drawable icon = imageLoader.load(cell.background.getPath(), HtmlPage.getCurrent());
            if (icon != null) {
                canvas.drawImage(icon, canvas.paint, cellRect,1, this);
            }                
        }
            
        final Rectangle iconRect = new Rectangle(cell.iconRect);
        iconRect.x = iconRect.x + rect.x;
        iconRect.y = iconRect.y + rect.y;
        
        // Icons follow the same fallback order as the backgrounds: the click icon or the current
        // icon if it has an image, otherwise the plain icon.
        if (cell.pressed) {        
            if(cell.clickIcon != null && cell.clickIcon.hasImage){
                Drawable icon = imageLoader.load(cell.clickIcon.getPath(), HtmlPage.getCurrent());
                if (icon != null) {
                    canvas.drawImage(icon, canvas.paint, iconRect,1, this);
                } 
            }else if (cell.icon != null && cell.icon.hasImage){
                Drawable icon = imageLoader.load(cell.icon.getPath(), HtmlPage.getCurrent());
                if (icon != null) {
                    canvas.drawImage(icon, canvas.paint, iconRect,1, this);
                }        
            }
        }else{
            if(cell.selected){
                if(cell.currentIcon != null && cell.currentIcon .hasImage){
                    Drawable icon = imageLoader.load(cell.currentIcon.getPath(), HtmlPage.getCurrent());
                    if (icon != null) {
                        canvas.drawImage(icon, canvas.paint, iconRect,1, this);
                    }
                }else if (cell.icon != null && cell.icon.hasImage){
                    Drawable icon = imageLoader.load(cell.icon.getPath(), HtmlPage.getCurrent());
                    if (icon != null) {
                        canvas.drawImage(icon, canvas.paint, iconRect,1, this);
                    }        
                }
            }else {
                if (cell.icon != null && cell.icon.hasImage){
                    Drawable icon = imageLoader.load(cell.icon.getPath(), HtmlPage.getCurrent());
                    if (icon != null) {
                        canvas.drawImage(icon, canvas.paint, iconRect,1, this);
                    } 
                }
            }
        }
                
        final Rectangle textRect = new Rectangle(cell.textRect);
        textRect.x = textRect.x + rect.x;
        textRect.y = textRect.y + rect.y;
        // Pressed takes priority over selected, so a cell that is both shows the click colour.
        int color = 0;       
        if( cell.pressed){
            color = menuClickColor;
        }else{
            if( cell.selected){
                color = menuCurrentColor;
            } else {
                color = menuColor;
            }
        }
                
        // The caller's align value is OR-ed into the text flags: draw passes 50, and drawPopup
        // passes 0 for vertical popups and 50 for horizontal ones.
        canvas.drawText(cell.text, color, textRect, 0x32|align, 50, this.cellFont,-1);
    }

    /*
     * ViewStyle
     */

    private void applyThemeStyles() {
        // Looks up a shared view style by the app id and the theme name read from an attribute.
        // When none is found, every field keeps its initial value: zero colours and empty image
        // holders.
        String theme = getAttributes().getString(203, "");
        final ViewStyle viewStyle = ViewStyleManager.getInstance().getStyle(16, getPage().appId, theme);
        if (viewStyle != null) {
            bgColor = viewStyle.style.getBackgroundColor(0, true);
            menuColor = viewStyle.style.getColor(0, false, "menu-color");
            menuClickColor = viewStyle.style.getColor(0,false, "menu-click-color");
            menuCurrentColor = viewStyle.style.getColor(0, false,"menu-current-color");
            // The two cell background colours default to opaque black rather than 0, so a theme
            // style without them still fills pressed and selected cells.
            menuBgClickColor = viewStyle.style.getColor(0xFF000000,true, "menu-background-click-color");
            menuBgCurrentColor = viewStyle.style.getColor(0xFF000000,true, "menu-background-current-color");

            // Each key is parsed only when it is non-empty. Drawables are not loaded here;
            // loadStyles does that on the first draw.
            backgroundKey = viewStyle.style.getBackgroundImage("");
            if (backgroundKey != null && backgroundKey.length() > 0)
                AppUtils.parseImage(backgroundKey, backgroundImage, this, null);

            cellBackgroundKey = viewStyle.style.getMenuBackgroundImage();
            if(cellBackgroundKey != null && cellBackgroundKey.length() > 0)
                AppUtils.parseImage(cellBackgroundKey, cellBackground, this, null);
        
            clickBackgroundKey = viewStyle.style.getMenuClickBackgroundImage();
            if(clickBackgroundKey != null && clickBackgroundKey.length() > 0)
                AppUtils.parseImage(clickBackgroundKey, clickBackground, this, null);
        
            currentBackgroundKey = viewStyle.style.getMenuCurrentBackgroundImage();
            if(currentBackgroundKey != null && currentBackgroundKey.length() > 0)
                AppUtils.parseImage(currentBackgroundKey, currentBackground, this, null);    
        
            selectedBackgroundKey = viewStyle.style.getSelectedBackgroundImage();
            if(selectedBackgroundKey != null && selectedBackgroundKey.length() > 0)
                AppUtils.parseImage(selectedBackgroundKey, selectedBackground, this, null);
        
            // Any non-null name other than "icon" or "text" selects MIX here. The attribute
            // reader, by contrast, ignores unknown names.
            String cellTypeName = viewStyle.style.getMenuCellType();
            if(cellTypeName!=null){
                if(cellTypeName.equalsIgnoreCase("icon")){
                    cellType = MenuCellType.MENUCELLTYPE_IMAGE;
                }else if(cellTypeName.equalsIgnoreCase("text")){
                    cellType = MenuCellType.MENUCELLTYPE_TEXT;
                }else{
                    cellType = MenuCellType.MENUCELLTYPE_MIX;
                }
            }
            // Only "vertical" selects V, and any other non-null name selects H.
            String layoutName = viewStyle.style.getMenuLayout();
            if(layoutName!=null){
                if(layoutName.equalsIgnoreCase("vertical")){
                   layout = MenuBarLayout.MENUBARLAYOUT_V;
                }else{
                   layout = MenuBarLayout.MENUBARLAYOUT_H;
                }
        }
        }
    }

    /**
     * Reads the element's own id, popup cell mode, bar cell type and popup layout. It overrides
     * the theme only where the attribute holds a recognised value, so an empty or unknown value
     * keeps the theme's choice.
     */
    private void readLayoutAttrs() {
        // parseAttributes must come first so that getAttributes below returns the parsed set.
        parseAttributes();
        final AttributeSet attrs = getAttributes();
        elementId = attrs.getString(228, "");
        // cellMode defaults to "mix", so popups reserve icon space unless the attribute says
        // otherwise.
        cellMode = attrs.getString(734, "mix");
        String cellTypeName = attrs.getString(663, "");
        if(cellTypeName.equalsIgnoreCase("icon")){
            cellType = MenuCellType.MENUCELLTYPE_IMAGE;
        }else if(cellTypeName.equalsIgnoreCase("text")){
            cellType = MenuCellType.MENUCELLTYPE_TEXT;
        }else if(cellTypeName.equalsIgnoreCase("mix")){
            cellType = MenuCellType.MENUCELLTYPE_MIX;
        }
        
        String layoutName = attrs.getString(666, "");
        if(layoutName.equalsIgnoreCase("vertical")){
           layout = MenuBarLayout.MENUBARLAYOUT_V;
        }else if (layoutName.equalsIgnoreCase("horzontal") || layoutName.equalsIgnoreCase("horizontal")){
           layout = MenuBarLayout.MENUBARLAYOUT_H;
        } 

      }

    /*   layout  */
    @Override
    public int getMeasure(int which, Context context) {
        // which 0 returns the preferred width and 1 the preferred height; any other value returns 0.
        switch (which) {
            case 0:
                return preferredWidth;
            case 1:
                return preferredHeight;
            default:
                return 0;
        }
    }
    
    /**
     * Sizes and places menuRect and arrowRect for the selected top cell's submenu in absolute
     * coordinates, using bounds from the last draw. It does nothing when no cell is selected or
     * the selected cell has no subcells. showBelow records whether the popup had to flip under the
     * bar.
     */
    void layoutPopup(int columns){
    
        // Vertical popups are a single column sized to the widest text. Horizontal popups span the
        // bar width as a grid.
        if(layout == MenuBarLayout.MENUBARLAYOUT_V){
        
            final MenuCell cell = getSelectedCell();
            if (cell == null)
                return;
            if(cell.subCells.size() <= 0)
                return;
        
            int popupHeight = 0;
            int popupWidth = 0;
            int arrowSpace = 0;
        
            // Each subcell row is dip(40) tall, so the height is count × dip(40). Example: 3
            // subcells with dip(40) as 80 give 240.
            popupHeight += cell.subCells.size() * AppUtils.dip(40);
        
            final GraphicsContext graphics = AppContext.getGraphics();
        
            for (int i = 0; i < cell.subCells.size(); i++) {
                final MenuCell subCell = (MenuCell)cell.subCells.get(i);               
                // A textWidth of -1 means not measured yet. Each subcell is measured once with
                // cellFont and the result is cached.
                if (subCell.textWidth == -1) {                    
                    subCell.textWidth = graphics.getTextWidth(this.cellFont,subCell.text);           
                }
                popupWidth = subCell.textWidth > popupWidth ? subCell.textWidth : popupWidth;
            }
                        
            // Mix mode adds dip(28) for the icon column. The next line adds dip(4) padding on each
            // side.
            if (cellMode.equalsIgnoreCase("mix"))
                popupWidth = popupWidth + AppUtils.dip(28);
                      
            popupWidth += AppUtils.dip(4) * 2;
         
            menuRect.width = popupWidth;
            menuRect.height = popupHeight;
            
            // The popup first goes directly above the bar. The arrow space is subtracted further
            // down.
            menuRect.y = bounds.y - menuRect.height;
        
            Rectangle cellRect = new Rectangle(cell.rect);
            cellRect.x = cellRect.x + bounds.x;
            cellRect.y = cellRect.y + bounds.y;
            int gap = AppUtils.dip(1);
            // Centres the popup over the selected cell. Example: cell centre at 650 with popup
            // width 300 gives x 500.
            menuRect.x = cellRect.x + cellRect.width / 2 - menuRect.width / 2;            
            int arrowHeight = AppUtils.dip(5);
            // arrowSpace is the arrow height, dip(5), plus a dip(1) gap. The arrow fills this space
            // between the bar and the popup.
            arrowSpace = arrowHeight + gap; 
            // The arrow is dip(8) wide, centred on the cell, and sits in the gap just above the
            // bar.
            arrowRect.x = cellRect.x + cellRect.width / 2 - AppUtils.dip(8) / 2;
            arrowRect.y = bounds.y - arrowSpace;
            arrowRect.width = AppUtils.dip(8);
            arrowRect.height = AppUtils.dip(5);
        
            menuRect.y = menuRect.y - arrowSpace;
        
            // Keeps a dip(2) margin from both screen edges. Example: screen 720, dip(2) as 4,
            // width 300 and x 500: the right edge 800 passes 716, so x becomes 416. The left clamp
            // runs second, so it wins when the popup is wider than the screen.
            if (menuRect.x + menuRect.width > AppUtils.getScreenWidth() - AppUtils.dip(2)) {
                menuRect.x = AppUtils.getScreenWidth() - AppUtils.dip(2) - menuRect.width;
            }
            if (menuRect.x < AppUtils.dip(2)) {
                menuRect.x = AppUtils.dip(2);
            }
            
            // showBelow is reset on every layout, so a popup that fits above again stops using the
            // flipped arrow.
            showBelow = false;
        
            // If the popup would start above the top inset, it flips below the bar. The arrow then
            // sits dip(1) under the bar, the popup follows the arrow, and showBelow tells
            // drawPopup to point the arrow up.
            if (menuRect.y < AppConfig.getInstance().topInset) {
                arrowRect.y = bounds.y + bounds.height + AppUtils.dip(1) ;
                menuRect.y = arrowRect.y + arrowRect.height ;
                showBelow = true;
            }
        
        }else {
            int popupHeight = 0;
            int arrowSpace = 0;

            final MenuCell cell = this.getSelectedCell();
            if (cell == null)
                return;
            if(cell.subCells.size() <= 0)
                return;
            // Row count is a ceiling division, ((n - 1) / columns + 1), and each row is dip(50)
            // tall. Example: 7 subcells with 5 columns give 2 rows, so the popup is dip(100) high. n
            // is at least 1 here because of the check above, so n - 1 never goes negative.
            popupHeight += ((cell.subCells.size() -1)/ columns + 1) * AppUtils.dip(50);
            
            // A horizontal popup spans the bar minus dip(2) on each side, whichever cell is
            // selected. Only the arrow follows the cell.
            menuRect.width = bounds.width - AppUtils.dip(2) * 2;
            menuRect.height = popupHeight;
            
            menuRect.x = bounds.x + AppUtils.dip(2);
            
            menuRect.y = bounds.y - menuRect.height;
            
            Rectangle cellRect = new Rectangle(cell.rect);
            cellRect.x = cellRect.x + bounds.x;
            cellRect.y = cellRect.y + bounds.y;
            int gap = AppUtils.dip(1);
            
            int arrowHeight = AppUtils.dip(5);
                
            arrowSpace = arrowHeight + gap; 
            arrowRect.x = cellRect.x + cellRect.width / 2 -  AppUtils.dip(8)/ 2;
            arrowRect.y = bounds.y - arrowSpace;
            arrowRect.width = AppUtils.dip(8);
            arrowRect.height = AppUtils.dip(5);
            menuRect.y = menuRect.y - arrowSpace;
            
            showBelow = false;
            
            if (menuRect.y < AppConfig.getInstance().topInset) {
                arrowRect.y = bounds.y + bounds.height + AppUtils.dip(1) ;
                menuRect.y = arrowRect.y + arrowRect.height ;
                showBelow = true;
            }
        }
    }

    /*
     * Overriden methods
     */

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight, Context context) {
        // The first size change is when bound views are looked up on the page. Later calls return
        // early until the cell list is rebuilt.
        resolveBindPages();
        
        // The bar asks for the full screen width and a fixed height of dip(50), and getMeasure
        // reports these values.
        this.preferredWidth = AppUtils.getScreenWidth();
        this.preferredHeight = AppUtils.dip(50);
    }

    /**
     * Paints the bar in layers: fill colour, background image, per-cell colour fills, the selected
     * or default overlay, the per-cell bar images, the cell contents and finally the tips. Each
     * layer covers the one before. The popup is not drawn here; drawPopup paints it.
     */
    @Override
    public void draw(GraphicsContext canvas, Rectangle rect,Context context,RenderOptions options) {
        
        // bounds receives a copy of rect rather than a reference. Later hit tests and popup layout
        // read bounds as the bar's absolute position.
        if (bounds != null)
            bounds.set(rect);
        else
            bounds = new Rectangle(rect);      
        
        // First draw after construction or after the menu is replaced: styles, cell rects and the
        // tip style are built once here. layoutCellRects reads cellFont, so attachTo must
        // have run before the first draw.
        if (!this.initialized) {           
            loadStyles();
            
            layoutCellRects(rect);
            
            BubbleView.parseStyle(style, tipStyle, this);
            
            tipStyle.owner = this;
            
            this.initialized = true;
        }
        // A zero colour means no bar fill, which leaves whatever lies underneath visible.
        if (this.bgColor != 0)
            canvas.fillRect(rect,this.bgColor, 0, -1.0d, Paint.Style.FILL);

        if (this.backgroundImage != null && this.backgroundImage.drawable != null)
            canvas.drawImage(this.backgroundImage.drawable, canvas.paint, rect,1, this);

        // Colour fills for all cells run before any image, so an image with transparent areas
        // shows the pressed or current colour through it.
        for (int i = 0; i < this.cells.size(); i++) {
            drawCellColor((MenuCell)cells.get(i), i, canvas, rect);
        }
        
        // The default overlay is used only when there is no selected-background holder, or when it
        // has no drawable and no colour. A colour-only selected background suppresses both the
        // image and the overlay.
        if(this.selectedBackground != null && this.selectedBackground.drawable != null)
            canvas.drawImage(this.selectedBackground.drawable, canvas.paint, rect,1, this);
        else if(this.selectedBackground == null || (this.selectedBackground.drawable == null && !this.selectedBackground.colorSet)){
            // The overlay resource is fetched once and reused. If the resource lookup yields null,
            // nothing is drawn.
            if(this.overlayDrawable == null)
                this.overlayDrawable = AppContext.getContext().getResources().getDrawable(AppUtils.getResourceId(context,"R.drawable.exmobi_menubar_overlay"));
            if(this.overlayDrawable != null)
                canvas.drawImage(this.overlayDrawable, canvas.paint, rect,1, this);
        }

        final int count = this.cells.size();
        for (int i = 0; i < count; ++i)
            drawCellBackground((MenuCell)this.cells.get(i), i, canvas, rect);

        // The bar passes align 50 for its cell text, the same value horizontal popups use.
        for (int i = 0; i < count; ++i)
            drawCellContent((MenuCell)this.cells.get(i), i, canvas, rect,50);
        
        if (this.expanded) {
        }

        drawCellTips(canvas,rect);
    }

    /**
     * Paints the open submenu of the selected top cell inside menuRect, then the arrow inside
     * arrowRect, and restores the caller's clip at the end. Clipping is skipped when
     * options.skipClip is set. A collapsed popup (zero width or height) or the lack of a selected
     * cell draws nothing.
     */
    public void drawPopup(final GraphicsContext canvas,RenderOptions options) {
        if(menuRect.width <= 0 || menuRect.height <= 0)
            return;
        MenuCell cell = getSelectedCell();
        if(cell == null)
            return;
         
        // The current clip is saved so it can be restored after drawing into menuRect and
        // arrowRect.
        Rectangle clip  = canvas.getClip();
        
        if (!options.skipClip)
            canvas.setClip(menuRect);
        Rectangle rect = new Rectangle(menuRect);
        
        // The popup body is a rounded rectangle in bgColor with a dip(4)*2 radius, the same radius
        // drawCellColor uses.
        int radius = AppUtils.dip(4) * 2;
        canvas.drawRoundRect(rect, bgColor, radius,  0, Paint.Style.FILL);

        // Subcell rects are relative to menuRect, since layoutCellGrid places them from origin 0,0
        // and rect is a copy of menuRect.
        for (int i = 0; i < cell.subCells.size(); i++) {
            MenuCell subCell = (MenuCell)cell.subCells.get(i);
            
           drawCellColor(subCell, i, canvas, rect);
           if(layout == MenuBarLayout.MENUBARLAYOUT_V){
                   
               drawCellContent(subCell, i, canvas, rect,0);
            }else{
               drawCellContent(subCell, i, canvas, rect,50);
            }
        }

        if (!options.skipClip)
            canvas.setClip(arrowRect);
        // When shown below, the triangle's base is at the bottom of arrowRect and its point at the
        // top, pointing up at the bar. Otherwise the base is at the top and the point at the
        // bottom, pointing down. Example: arrowRect (100,50,16,10) shown below gives corners
        // (100,60) and (116,60) with the point at (108,50).
        if (this.showBelow) {
            
            Point leftCorner =new Point();
            leftCorner.x = arrowRect.x;
            leftCorner.y = arrowRect.y + arrowRect.height;
            
            Point rightCorner = new Point();
            rightCorner.x = arrowRect.x + arrowRect.width;
            rightCorner.y = arrowRect.y + arrowRect.height;
            
            Point tip = new Point();
            tip.x = arrowRect.x + arrowRect.width / 2;
            tip.y = arrowRect.y;
            
            canvas.fillTriangle(leftCorner, rightCorner, tip,bgColor,Paint.Style.FILL);                
        }else {
    
            Point leftCorner =new Point();
            leftCorner.x = arrowRect.x;
            leftCorner.y = arrowRect.y;
            
            Point rightCorner = new Point();
            rightCorner.x = arrowRect.x + arrowRect.width;
            rightCorner.y = arrowRect.y;
            
            Point tip = new Point();
            tip.x = arrowRect.x + arrowRect.width / 2;
            tip.y = arrowRect.y + arrowRect.height;
            
            canvas.fillTriangle(leftCorner, rightCorner, tip,bgColor,Paint.Style.FILL);            
        }
        
        // The saved clip is put back so that later drawing by the caller is not confined to the
        // arrow.
        if (!options.skipClip)
            canvas.setClip(clip);
        
        
    }
    
    /**
     * Splits the bar width evenly among up to ten cells and places each cell's icon and text rects
     * relative to the bar's left edge. Cells beyond the tenth get no rects here. An empty list
     * returns before the division.
     */
    void layoutCellRects(Rectangle rect) {
        int maxCellCount = 10;
        int cellCount = cells.size();
        if (cellCount > maxCellCount)
            cellCount = maxCellCount;
        else if (cellCount == 0)
            return;

        // Integer division gives each cell the same width, and the last cell absorbs the
        // remainder. Example: width 720 and 7 cells give 102 each for six cells, and the last gets
        // 720 − 612 = 108.
        int cellWidth = rect.width / cellCount;
        int cellHeight = rect.height;

        int iconSize = AppUtils.dip(24);
        int imgMargin = AppUtils.dip(4);
        int cellMargin = AppUtils.dip(2);
        int xPos = 0;
        int usedW = 0;

        if (cells.size() > maxCellCount) {
            cellCount = maxCellCount;
        } else {
            cellCount = cells.size();
        }
        MenuCell cell;
        for (int i = 0; i < cellCount; ++i) {
            cell = (MenuCell)cells.get(i);
            cell.rect.x = xPos;
            cell.rect.y = 0;
            cell.rect.height = cellHeight;

            if (i == cellCount - 1)
                cell.rect.width = rect.width - usedW;
            else
                cell.rect.width = cellWidth;
            usedW += cellWidth;
            xPos += cellWidth;

            // MIX puts a dip(24) icon centred horizontally, dip(4) from the top, with one text
            // line dip(4) below it and dip(2) margins at the sides. These steps read
            // cellFont.lineHeight, so cellFont must already exist.
            if (this.cellType == MenuCellType.MENUCELLTYPE_MIX) {
                cell.iconRect.width = iconSize;
                cell.iconRect.height = iconSize;
                cell.iconRect.x = cell.rect.x + (cell.rect.width - cell.iconRect.width) / 2;
                cell.iconRect.y = imgMargin;
                cell.textRect.x = cell.rect.x + cellMargin;
                cell.textRect.y = cell.iconRect.y + cell.iconRect.height + imgMargin;
                cell.textRect.width = cell.rect.width - cellMargin * 2;
                cell.textRect.height = cellFont.lineHeight;
            } else if (this.cellType == MenuCellType.MENUCELLTYPE_IMAGE) {
                // IMAGE centres the icon in both directions and leaves textRect as it was.
                cell.iconRect.width = iconSize;
                cell.iconRect.height = iconSize;
                cell.iconRect.x = cell.rect.x + (cell.rect.width - cell.iconRect.width) / 2;
                cell.iconRect.y = cell.rect.y + (cell.rect.height - cell.iconRect.height) / 2;
            } else {
                // TEXT centres one text line vertically in the cell.
                cell.textRect.x = cell.rect.x + cellMargin;
                cell.textRect.width = cell.rect.width - cellMargin * 2;
                cell.textRect.height = cellFont.lineHeight;
                cell.textRect.y = cell.rect.y + (cell.rect.height - cell.textRect.height) / 2;
            }
        }
    }

    /**
     * Finds a cell by identity among the top cells and their subcells. A top cell is selected
     * directly. A subcell selects its parent and then calls selectSub on the parent with the
     * subcell's position. A cell that is not in this menu changes nothing.
     */
    public void selectCell(MenuCell cell) {
        for (int i = 0; i < cells.size(); ++i) {
            final MenuCell topCell = (MenuCell)cells.get(i);
            if (cell == topCell) {
                setSelectedIndex(i);
                break;
            } else {
                for (int j = 0; j < topCell.subCells.size(); ++j) {
                    final MenuCell subCell = (MenuCell)topCell.subCells.get(j);
                    if (cell == subCell) {
                        setSelectedIndex(i);
                        topCell.selectSub(j);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fills the cell's rounded background with the click colour when pressed, or the current
     * colour when selected, and does nothing when idle or when the chosen colour is 0. The cell's
     * position value, set by layoutCellGrid for popup cells, is passed on to fillCellRect.
     */
    void drawCellColor(MenuCell cell, int cellIndex, GraphicsContext canvas,
            Rectangle rect) {
        final Rectangle cellRect = new  Rectangle(cell.rect);
        cellRect.x = cellRect.x + rect.x;
        cellRect.y = cellRect.y + rect.y;
        final int radius = AppUtils.dip(4) * 2;

        if (cell.pressed) {
            if (menuBgClickColor != 0)
                canvas.fillCellRect(cellRect, menuBgClickColor, radius, 0, Paint.Style.FILL, cell.position);
        } else if (cell.selected) {
            if (menuBgCurrentColor != 0)
                canvas.fillCellRect(cellRect, menuBgCurrentColor, radius, 0, Paint.Style.FILL, cell.position);
        }
    }



    /**
     * After the base attach, works out the text size and builds cellFont.
     */
    @Override
    public void attachTo(ElementView parent,Context context) {
        super.attachTo(parent, context);

        // The style may override the base font size. cellFont is used by both bar and popup
        // layout.
        this.textSize = StringResources.instance.getFontSize(18);
        // Text-only bars start from a larger base font size before the element style may override
        // it.
        if(cellType == MenuCellType.MENUCELLTYPE_TEXT){
            this.textSize = StringResources.instance.getFontSize(20);
        }
        this.textSize = style.getFontSize(textSize,this.getStyleScope());
        this.cellFont = StringResources.instance.getFont(8, this.textSize);
    }
    
    /**
     * Replaces all cells with the cells parsed from a fragment of menu markup. The fragment is
     * wrapped in a menubar element so that its top-level nodes become cells. A fragment that
     * yields no child nodes leaves the menu and innerHtml unchanged.
     */
    public void setMenuHtml(String htmlText){
        
        StringBuffer buff = new StringBuffer();
        
        buff.append("<").append("menubar").append(">");
        
        buff.append(htmlText);
        
        buff.append("</").append("menubar").append(">");
        
        HtmlParser parser = new HtmlParser(getPage());
        parser.parse(buff.toString()); 
        HtmlNode ni = parser.getRoot();
        
        // Cell parsing and selection clean-up below match bindCells. In addition, the selected
        // cell's index goes into currentIndex.
        if(ni.getChildCount() > 0){
            // innerHtml is updated only once the fragment has produced at least one node.
            this.innerHtml = htmlText;
            this.cells.clear();
            final int c = ni.getChildCount();
            int activeCell = -1;
            int activeSubMenuCell = -1;
            int activeSubMenu = -1;
             for (int i = 0; i < c; ++i) {
                 final HtmlNode node = ni.getChild(i);
                 final AttributeSet attrs = node.getAttributes();
                 MenuCell cell = new MenuCell();
                 cell.id = attrs.getString(228, "");
                 cell.text = attrs.getString(251, "");
                 cell.bindPage = attrs.getString(714, "");
                 cell.href = attrs.getString(216, "");
                 cell.name = attrs.getString(200, "");
                 cell.target = AppUtils.parseTarget(attrs
                                 .getString(234, ""));
                 AppUtils.parseImage(attrs.getString(258, ""), cell.icon, this, null);
                 AppUtils.parseImage(attrs.getString(279, ""), cell.clickIcon, this, null);
                 AppUtils.parseImage(attrs.getString(665, ""), cell.currentIcon, this, null);
                 cell.selected = attrs.getBoolean(232, false);
                 if (cell.selected)
                     activeCell = i;                
                 String istip = attrs.getString(680, "");
                 if(istip.equalsIgnoreCase("true")){
                     cell.showTip = true;                
                 }else {
                     cell.showTip = false;
                 }
                 String tiptext = attrs.getString(681, "");
                 cell.tip.setText(tiptext);
                         
                 cell.styleText = attrs.getString(238, "");
                 cell.style.merge(getStyleScope());
                 cell.style.merge(getDefaultStyle());
                 if(cell.styleText.length() > 0){
                     ArrayList v = AppUtils.split(cell.styleText, ';');
                     for(int p = 0;p<v.size();p++){
                         String str = (String)v.get(p);
                         int pos = str.indexOf(":");
                         if(pos >=0){
                             String key = str.substring(0,pos);
                             String value = str.substring(pos + 1);  
                             cell.style.set(key,value);
                         }
                     }
                 }
                 AppUtils.parseImage(cell.style.getBackgroundImage(""), cell.background, this, null);
                 AppUtils.parseImage(cell.style.getClickBackgroundImage(), cell.clickBackground, this, null);
                 AppUtils.parseImage(cell.style.getCurrentBackgroundImage(), cell.currentBackground, this, null);

                 
                 for(int c1=0;c1<node.getChildCount();c1++){
                     HtmlNode  node1 = node.getChild(c1);
                     AttributeSet attrs1 = node1.getAttributes();
                     MenuCell cell1 = new MenuCell();            
                     cell1.selected = attrs1.getBoolean(232, false);
                     if (cell1.selected){
                         
                         activeSubMenuCell = i;
                         activeSubMenu = c1;
                     }
                     cell1.id = attrs1.getString(228, "");
                     cell1.text = attrs1.getString(251, "");
                     cell1.href = attrs1.getString(216, "");        
                     cell1.bindPage = attrs1.getString(714, "");
                     cell1.name = attrs1.getString(200, "");
                     cell1.target = AppUtils.parseTarget(attrs1
                             .getString(234, ""));                        
                     AppUtils.parseImage(attrs1.getString(258, ""), cell1.icon, this, null);
                     
                     AppUtils.parseImage(attrs1.getString(279, ""), cell1.clickIcon, this, null);
                     
                     AppUtils.parseImage(attrs1.getString(665, ""), cell1.currentIcon, this, null);
                     
                     cell1.styleText = attrs1.getString(238, "");
                     cell1.style.merge(getStyleScope());
                     cell1.style.merge(getDefaultStyle());
                     if(cell1.styleText.length() > 0){
                         ArrayList v = AppUtils.split(cell1.styleText, ';');
                         for(int p = 0;p<v.size();p++){
                             String str = (String)v.get(p);
                             int pos = str.indexOf(":");
                             if(pos >=0){
                                 String key = str.substring(0,pos);
                                 String value = str.substring(pos + 1);  
                                 cell1.style.set(key,value);
                             }
                         }
                     }
                     AppUtils.parseImage(cell1.style.getBackgroundImage(""), cell1.background, this, null);
                     AppUtils.parseImage(cell1.style.getClickBackgroundImage(), cell1.clickBackground, this, null);
                     AppUtils.parseImage(cell1.style.getCurrentBackgroundImage(), cell1.currentBackground, this, null);
                     cell.subCells.add(cell1);
                 }
                 cells.add(cell);
             }
             
             
                     
             if (activeCell != -1) {
                 this.currentIndex = activeCell;
                 for (int i = 0; i < cells.size(); ++i) {
                     MenuCell cell = (MenuCell)cells.get(i);
                     if (i != activeCell)
                         cell.selected = false;
                 }
             }
             if(activeSubMenu !=-1){
                 for (int i = 0; i < cells.size(); ++i) {
                     MenuCell cell = (MenuCell)cells.get(i);
                     if (i == activeSubMenuCell){
                         for(int c1=0;c1<cell.subCells.size();c1++){
                             MenuCell cell1 = (MenuCell)cell.subCells.get(c1);
                             if(c1 != activeSubMenu){
                                 cell1.selected = false;                            
                             }
                         }
                     }else {
                         for(int c1=0;c1<cell.subCells.size();c1++){
                             MenuCell cell1 = (MenuCell)cell.subCells.get(c1);
                                 cell1.selected = false;                            
                         }                    
                     }
                 }
             }
             // Clearing initialized makes the next draw reload styles and lay out the new cells.
             // Clearing cellsBound lets resolveBindPages bind them right away.
             this.initialized = false;
             this.cellsBound = false;
             resolveBindPages();
             invalidate();
        }
        
    }

    // A negative index appends the parsed menus at the end.
    public boolean insertMenuHtml(String htmlText, int index){
        
        StringBuffer buff = new StringBuffer();
        
        buff.append("<").append("menubar").append(">");
        
        buff.append(htmlText);
        
        buff.append("</").append("menubar").append(">");
        
        HtmlParser parser = new HtmlParser(getPage());
        parser.parse(buff.toString()); 
        HtmlNode ni = parser.getRoot();
        
        // An empty fragment returns false and changes nothing. Otherwise the cells are inserted
        // and the method returns true.
        if(ni.getChildCount() <= 0)
            return false;

        final int c = ni.getChildCount();
        int activeCell = -1;
        int activeSubMenu = -1;
        int activeSubMenuCell = -1;
        // The count before insertion maps fragment indexes to list indexes when appending.
        final int oldCount = cells.size();
        for (int i = 0; i < c; ++i) {
            final HtmlNode node = ni.getChild(i);
            final AttributeSet attrs = node.getAttributes();
            MenuCell cell = new MenuCell();
            cell.id = attrs.getString(228, "");
            cell.text = attrs.getString(251, "");
            cell.bindPage = attrs.getString(714, "");
            cell.href = attrs.getString(216, "");
            cell.name = attrs.getString(200, "");
            cell.target = AppUtils.parseTarget(attrs
                            .getString(234, ""));
            AppUtils.parseImage(attrs.getString(258, ""), cell.icon, this, null);
            AppUtils.parseImage(attrs.getString(279, ""), cell.clickIcon, this, null);
            AppUtils.parseImage(attrs.getString(665, ""), cell.currentIcon, this, null);
            cell.selected = attrs.getBoolean(232, false);
            if (cell.selected)
                activeCell = i;                
            String istip = attrs.getString(680, "");
            if(istip.equalsIgnoreCase("true")){
                cell.showTip = true;                
            }else {
                cell.showTip = false;
            }
            String tiptext = attrs.getString(681, "");
            cell.tip.setText(tiptext);
                    
            cell.styleText = attrs.getString(238, "");
            cell.style.merge(getStyleScope());
            cell.style.merge(getDefaultStyle());
            if(cell.styleText.length() > 0){
                ArrayList v = AppUtils.split(cell.styleText, ';');
                for(int p = 0;p<v.size();p++){
                    String str = (String)v.get(p);
                    int pos = str.indexOf(":");
                    if(pos >=0){
                        String key = str.substring(0,pos);
                        String value = str.substring(pos + 1);  
                        cell.style.set(key,value);
                    }
                }
            }
            AppUtils.parseImage(cell.style.getBackgroundImage(""), cell.background, this, null);
            AppUtils.parseImage(cell.style.getClickBackgroundImage(), cell.clickBackground, this, null);
            AppUtils.parseImage(cell.style.getCurrentBackgroundImage(), cell.currentBackground, this, null);

            // Subcells are built as in setMenuHtml.
            for(int c1=0;c1<node.getChildCount();c1++){
                AttributeSet attrs1 = node.getChild(c1).getAttributes();
                MenuCell cell1 = new MenuCell();            
                cell1.selected = attrs1.getBoolean(232, false);
                if (cell1.selected){
                    activeSubMenuCell = i;
                    activeSubMenu = c1;
                }
                cell1.id = attrs1.getString(228, "");
                cell1.text = attrs1.getString(251, "");
                cell1.href = attrs1.getString(216, "");        
                cell1.bindPage = attrs1.getString(714, "");
                cell1.name = attrs1.getString(200, "");
                cell1.target = AppUtils.parseTarget(attrs1
                        .getString(234, ""));                        
                AppUtils.parseImage(attrs1.getString(258, ""), cell1.icon, this, null);
                AppUtils.parseImage(attrs1.getString(279, ""), cell1.clickIcon, this, null);
                AppUtils.parseImage(attrs1.getString(665, ""), cell1.currentIcon, this, null);
                
                cell1.styleText = attrs1.getString(238, "");
                cell1.style.merge(getStyleScope());
                cell1.style.merge(getDefaultStyle());
                if(cell1.styleText.length() > 0){
                    ArrayList v = AppUtils.split(cell1.styleText, ';');
                    for(int p = 0;p<v.size();p++){
                        String str = (String)v.get(p);
                        int pos = str.indexOf(":");
                        if(pos >=0){
                            String key = str.substring(0,pos);
                            String value = str.substring(pos + 1);  
                            cell1.style.set(key,value);
                        }
                    }
                }
                AppUtils.parseImage(cell1.style.getBackgroundImage(""), cell1.background, this, null);
                AppUtils.parseImage(cell1.style.getClickBackgroundImage(), cell1.clickBackground, this, null);
                AppUtils.parseImage(cell1.style.getCurrentBackgroundImage(), cell1.currentBackground, this, null);
                cell.subCells.add(cell1);
            }
            // With index ≥ 0 the fragment's cells keep their order starting at index. The index
            // must be between 0 and the current cell count, because ArrayList.add(int, E) throws
            // otherwise.
            if (index >= 0)
                cells.add(index + i, cell);
            else
                cells.add(cell);
        }

        if (activeCell != -1) {
            // Cells go in at index, or at the old end of the list when appended, so a parsed
            // index i maps to i + index or i + oldCount. Example: 3 existing cells and a selected
            // second fragment cell appended give currentIndex 4.
            activeCell += index < 0 ? oldCount : index;
            this.currentIndex = activeCell;
            for (int i = 0; i < cells.size(); ++i) {
                MenuCell cell = (MenuCell)cells.get(i);
                if (i != activeCell)
                    cell.selected = false;
            }
        } else if (index >= 0 && this.currentIndex >= index) {
            // With no selected cell in the fragment, an insertion at or before currentIndex shifts
            // it by the number of inserted cells. Example: currentIndex 2 and 3 cells inserted at
            // 1 give 5.
            this.currentIndex += c;
        }
        if(activeSubMenu !=-1){
            // The parent index of the selected subcell is mapped to its list position in the same
            // way as activeCell.
            activeSubMenuCell += index < 0 ? oldCount : index;
            for (int i = 0; i < cells.size(); ++i) {
                MenuCell cell = (MenuCell)cells.get(i);
                if (i == activeSubMenuCell){
                    for(int c1=0;c1<cell.subCells.size();c1++){
                        MenuCell cell1 = (MenuCell)cell.subCells.get(c1);
                        if(c1 != activeSubMenu){
                            cell1.selected = false;                            
                        }
                    }
                }else {
                    for(int c1=0;c1<cell.subCells.size();c1++){
                        MenuCell cell1 = (MenuCell)cell.subCells.get(c1);
                            cell1.selected = false;                            
                    }                    
                }
            }
        }
        // Layout and binding rerun as in setMenuHtml, so the inserted cells are laid out on the
        // next draw.
        this.initialized = false;
        this.cellsBound = false;
        resolveBindPages();
        invalidate();
        return true;
    }
    
    /**
     * Closes the popup with a five-step shrink animation. It then resets menuRect, expanded,
     * selectedCellIndex and every subcell's rects. It blocks the calling thread for about 100 ms
     * through Thread.sleep.
     */
    public void collapseMenu(){
         
         // The popup is laid out again first, so the animation starts from the full current size.
         MenuCell cell = getSelectedCell();
         if (cell != null && cell.subCells.size() > 0) {
             Math.min(cells.size(), 10);
             layoutPopup(popupColumns);
             layoutCellGrid(popupColumns);
         }
         updateCellStates();
     
         int fullHeight = menuRect.height;
         int y = menuRect.y;
         // Each step removes a fifth of the height, rounded down. Example: 200 gives steps of 40
         // and ends at 0; 203 gives steps of 40 and ends at 3, which the check after the loops
         // sets to 0.
         int step=fullHeight/5;
     
         // Below the bar only the height shrinks, so the top edge stays under the bar.
         if (showBelow) {
             for (int i = 0; i < 5; ++i) {
                 menuRect.height-= step;
                 invalidate();
                 
                 long sleepTime = 20;
                 try {
                     Thread.sleep(sleepTime);//sleep 20ms
                 } catch (InterruptedException e) {
                 }
             }
         }
         // Above the bar the top edge moves down as the height shrinks, so the bottom edge stays
         // next to the bar.
         if (!showBelow)
         for (int i = 0; i < 5; ++i) {
             menuRect.height -= step;
             menuRect.y += step;
             
             invalidate();
             
             long sleepTime =  20;//sleep 20ms
             try {
                 Thread.sleep(sleepTime);
             } catch (InterruptedException e) {
             }
         }
          
         if (menuRect.height != 0 || menuRect.y != y) {
             menuRect.height = 0;
             invalidate();
         }
         // A new zero rect means drawPopup and hitTest see no popup until the next expand.
         menuRect = new Rectangle(0,0,0,0);
         this.expanded = false;
     
         // Zeroing every subcell rect keeps the hit tests in onClick and onPointerDown from
         // matching cells of a hidden popup.
         selectedCellIndex = -1;
         for (int i = 0; i < cells.size(); i++) { 
             final MenuCell topCell = (MenuCell)cells.get(i);
             for (int j = 0; j < topCell.subCells.size(); j++) {
                 MenuCell subCell = (MenuCell)topCell.subCells.get(j);
                 subCell.rect = new Rectangle(0,0,0,0);
                 subCell.textRect = new Rectangle(0,0,0,0);
                 subCell.iconRect = new Rectangle(0,0,0,0);
             }
         }
    }

    /**
     * With true, opens the selected cell's popup by growing menuRect in five steps of 20 ms each,
     * and posts a BackKeyEvent for the page after each step. With false, it closes the popup
     * through hideMenu.
     */
    void animateExpand(boolean expand) {
        // expanded is set before the layout and the animation, so onClick sees the popup as open
        // from the start.
        if (expand) {
            this.expanded = expand;
            MenuCell cell = this.getSelectedCell();
            if (cell != null && cell.subCells.size() > 0) {
                Math.min(this.cells.size(), 10);
                layoutPopup(this.popupColumns);
                layoutCellGrid(this.popupColumns);
            }
            updateCellStates();
    
            // The target size and position come from layoutPopup and layoutCellGrid above. They
            // must run before this line so the animation has a final rect to grow toward.
            int fullHeight = menuRect.height;
            int y = menuRect.y;
            int step=fullHeight/5;
            // Below the bar the popup grows downward from height 0 with a fixed top.
            if (this.showBelow) {
                menuRect.height = 0;
                
                for (int i = 0; i < 5; ++i) {                    
                    menuRect.height += step;
                    BackKeyEvent backKeyEvent = new BackKeyEvent();
                    backKeyEvent.target = null;                
                    backKeyEvent.page = getPage();
                    AppContext.getInstance().postEvent(backKeyEvent);
                    
                    long sleepTime = 20;
                    try {
                        Thread.sleep(sleepTime);//sleep 20ms
                    } catch (InterruptedException e) {
                    }                    
                }
            }else{
                
                // Above the bar the popup starts as a zero-height strip at its bottom edge, then
                // grows upward as y drops by each step.
                menuRect.y +=  menuRect.height;
                menuRect.height = 0;
                for (int i = 0; i < 5; ++i) {
                    menuRect.height += step;
                    menuRect.y -=step;
                    
                    BackKeyEvent backKeyEvent = new BackKeyEvent();
                    backKeyEvent.target = null;
                    
                    backKeyEvent.page = getPage();
                    AppContext.getInstance().postEvent(backKeyEvent);
                    
                    long sleepTime = 20;
                    try {
                        Thread.sleep(sleepTime);//sleep 20ms
                    } catch (InterruptedException e) {
                    }
                }
            }
            
            // step is fullHeight / 5 rounded down, so five steps can fall short. Example: 203 px
            // gives steps of 40, which reach 200. This final assignment restores the exact
            // laid-out height and y.
            if (menuRect.height != fullHeight || menuRect.y != y) {
                menuRect.height = fullHeight;
                menuRect.y = y;
                BackKeyEvent backKeyEvent = new BackKeyEvent();
                backKeyEvent.target = null;
                backKeyEvent.page = getPage();
                AppContext.getInstance().postEvent(backKeyEvent);
            }
        } else {
            hideMenu();
        }
    
    }

    /**
     * Tests only the popup rectangle, in absolute coordinates. The bar area itself never counts as
     * a hit here.
     */
    public boolean hitTest(Point p) {
        return this.menuRect.contains(p.x,p.y);
    }
    

    /**
     * Completes a tap that onPointerDown started. A tap on a popup subcell selects and runs that
     * subcell and closes the popup. A tap on a bar cell selects it and then shows its bound view,
     * toggles its popup, or runs its link. Returns true once a press is handled and false
     * otherwise.
     */
    @Override
    public boolean onClick(final ClickEvent event) {
        boolean cellHit = false;
        // Without an earlier pointer-down on this bar, the click is not handled and false is
        // returned.
        if (this.pressed) {
            if (!contains(event.x, event.y)) {
                // A release outside both this element and its popup returns here before pressed
                // is cleared.
                if(!menuRect.contains(event.x, event.y)){
                    return cellHit;
                }
            }
            // The press is cleared before any cell work, so a later click needs a new
            // pointer-down.
            this.pressed = false;
            
            // A disabled bar only redraws to drop the pressed look and returns false.
            if (this.isDisabled()) {
                invalidate();
                return cellHit; 
            }
                
            // Bar cells are tested in bounds-relative coordinates, and popup subcells in absolute
            // ones offset by menuRect. Each top cell is tested before its own subcells.
            int cellIndex = 0;
            for (int i = 0, n = this.cells.size(); i < n; ++i) {
                final MenuCell cell = (MenuCell)cells.get(i);
                if (cell.rect.contains(event.x - bounds.x, event.y - bounds.y)) {
                    cellIndex = i;
                    cellHit = true;
                    break;
                } else {
                    for (int j = 0; j < cell.subCells.size(); ++j) {
                        final MenuCell subCell = (MenuCell)cell.subCells.get(j);
                        final Rectangle rect = new Rectangle(subCell.rect);
                        
                        rect.x = (rect.x + menuRect.x);
                        rect.y = (rect.y + menuRect.y);
                        
                        if (rect.contains(event.x, event.y)) {
                            
                            // A subcell hit clears every subcell's press and selection, marks the
                            // chosen one through selectSub, closes the popup and only then runs
                            // the subcell's action.
                            clearSelection();
                            cell.selectSub(j);      
                    
                            collapseMenu();
                            getPage().activePopup = null;                        
                            clickCell(subCell);
                            return true;
                        }
                    }
                }
            }

            if (cellHit) {
                final MenuCell cell = (MenuCell)cells.get(cellIndex);
                setSelectedIndex(cellIndex);
                // A bound view takes priority over submenus and links. Submenu selections are
                // cleared once the view is shown.
                if (cell.bindView != null) {
                    cell.bindView.show();
                    clearSelection();
                } else {
                    if (cell.subCells.size() > 0){
                        // A second tap on the cell whose popup is already open closes it. Any
                        // other tap on a cell with subcells makes this bar the page's active popup
                        // and expands it.
                        if(getPage().activePopup == this && selectedCellIndex == cellIndex && expanded){
                            collapseMenu();
                            getPage().activePopup = null;
                        }else{
                                                
                            getPage().activePopup = this;
                            selectedCellIndex = cellIndex;                      
                        
                            animateExpand(true);
                        }
                    } else {
                        // A cell without subcells first closes any open popup of this bar and then
                        // runs its action.
                        if (getPage().activePopup == this && expanded){
                            collapseMenu();
                            getPage().activePopup = null;
                            
                        }
                        invalidate();
                        clickCell(cell);
                    }
                }
            }
            // Every release inside the bar or the popup counts as handled, even when it lands on
            // no cell.
            return true;
        }
        return cellHit;
    }


    /**
     * Gestures are never handled by this bar.
     */
    @Override
    public boolean onGesture(final GestureEvent event) {
        return false;
    }

    /**
     * Marks the touched bar cell or popup subcell as pressed and redraws. Touching a bar cell
     * other than the one with the open popup closes the popup at once, without animation. Always
     * returns true, so the bar takes every pointer-down that reaches it.
     */
    @Override
    public boolean onPointerDown(final PointerEvent event) {
        final int x = event.x;
        final int y = event.y;
        // pressed is set even when no cell is hit, so onClick can still close the popup for a
        // release inside the bar.
        this.pressed = true;

        for (int i = 0, n = this.cells.size(); i < n; ++i) {
            final MenuCell cell = (MenuCell)cells.get(i);
            if (cell.rect.contains(x - bounds.x, y - bounds.y)) {
                // setPressedIndex also clears the selected flag on every other top cell.
                setPressedIndex(i);
                // When the popup of this same cell is open, it stays open so that onClick can
                // toggle it closed.
                if(getPage().activePopup == this && selectedCellIndex == i && expanded){
                    
                }else{
                    // Resetting menuRect and the subcell rects here closes the popup without the
                    // collapse animation.
                    menuRect = new Rectangle(0,0,0,0);
                    resetCellRects();
                    this.expanded = false;
                    selectedCellIndex = -1;
                    getPage().activePopup = null;
                }                
                invalidate();
                break;
            } else {
                for (int j = 0; j < cell.subCells.size(); ++j) {
                    final MenuCell subCell = (MenuCell)cell.subCells.get(j);
                    final Rectangle rect = new Rectangle(subCell.rect);    
                    
                    rect.x = (rect.x + menuRect.x);
                    rect.y = (rect.y + menuRect.y);
                    
                    if (rect.contains(x, y)) {                       
                        // Only the subcell's parent handles the press, through pressSub. The loop
                        // then moves on to the next top cell.
                        cell.pressSub(j);
                        invalidate();
                        break;
                    }
                }
            }
        }
        return true;
    }


    /**
     * A bound view takes priority over href. handleScriptUrl runs a javascript: URL; any other
     * becomes a page action using the cell's target.
     */
    void clickCell(final MenuCell cell) {
        // Only cells without a bound view and with a non-empty href run an action. A cell with
        // neither does nothing.
        if (cell.bindView != null) {
            cell.bindView.show();
        } else if (cell.href != null && cell.href.length() > 0) {
            final String href = this.resolveUrl(cell.href);
            final HtmlPage page = getPage();
            // A URL that handleScriptUrl accepts needs nothing more. Only other URLs are turned
            // into an action and run through the shared action handler.
            if (handleScriptUrl(href)) {
            } else {
                final HtmlAction action = createAction(href, "", "",
                        cell.target);
                if (action != null)
                    page.runAction(action, this, false,AppContext.actionHandler);
            }
        }
    }

    /**
     * Draws the bar-wide image for the cell's state into the cell's rect. Pressed uses
     * clickBackground and selected uses currentBackground, each falling back to cellBackground. An
     * idle cell uses cellBackground. A holder without a drawable is skipped.
     */
    void drawCellBackground(MenuCell cell, int cellIndex, GraphicsContext canvas,
            Rectangle rect) {
        Rectangle cellRect = new Rectangle(cell.rect);
        cellRect.x = cellRect.x + rect.x;
        cellRect.y = cellRect.y + rect.y;

        if (cell.pressed) {
            if(this.clickBackground != null && this.clickBackground.drawable != null)
                canvas.drawImage(this.clickBackground.drawable, canvas.paint, cellRect,1, this);
            else if(this.cellBackground != null && this.cellBackground.drawable != null)
                canvas.drawImage(this.cellBackground.drawable, canvas.paint, cellRect,1, this);
        } else if (cell.selected) {
            if(this.currentBackground != null && this.currentBackground.drawable != null)
                canvas.drawImage(this.currentBackground.drawable, canvas.paint, cellRect,1, this);
            else if(this.cellBackground != null && this.cellBackground.drawable != null)
                canvas.drawImage(this.cellBackground.drawable, canvas.paint, cellRect,1, this);

        } else{
            if(this.cellBackground != null && this.cellBackground.drawable != null)
                canvas.drawImage(this.cellBackground.drawable, canvas.paint, cellRect,1, this);
        }
    }
    
    
    /**
     * Builds the attribute part of a menu element for one cell. Each value goes through
     * XmlEscaper, and each attribute ends with a space. Empty text fields are left out, true flags
     * are written as "true", and target is always written.
     */
    String cellAttributes(MenuCell cell) {
    		
        final StringBuffer sb = new StringBuffer();
        
        if (cell.id != null && cell.id.length() > 0)
            sb.append("id=" + "\"" + XmlEscaper.escape(cell.id) + "\" ");
        if(cell.name != null && cell.name.length() > 0)
            sb.append("name=" + "\"" + XmlEscaper.escape(cell.name) + "\" ");
        if(cell.styleText != null && cell.styleText.length() > 0)
            sb.append("style=" + "\"" + XmlEscaper.escape(cell.styleText) + "\" ");
        if(cell.href != null && cell.href.length() > 0)
            sb.append("href=" + "\"" + XmlEscaper.escape(cell.href) + "\" ");
        if(cell.text != null && cell.text.length() > 0)
            sb.append("text=" + "\"" + XmlEscaper.escape(cell.text) + "\" ");
        if(cell.showTip)
            sb.append("isshowtip=" + "\"" + "true" + "\" ");
        if(cell.tip != null && cell.tip.text != null && cell.tip.text.length() > 0)
            sb.append("tiptext=" + "\"" + XmlEscaper.escape(cell.tip.text) + "\" ");
        if( cell.bindPage !=null && cell.bindPage.length() > 0){
            sb.append("bindpage=" + "\"" + XmlEscaper.escape(cell.bindPage) + "\" ");
        }
        // Icons are written from their parsed source, so the output reflects the source
        // AppUtils.parseImage stored rather than the raw attribute text.
        if(cell.icon != null && cell.icon.source.length() > 0)
            sb.append("icon=" + "\"" + XmlEscaper.escape(cell.icon.source) + "\" ");
        if(cell.clickIcon != null && cell.clickIcon.source.length() > 0)
            sb.append("clickicon=" + "\"" + XmlEscaper.escape(cell.clickIcon.source) + "\" ");
        if(cell.currentIcon != null && cell.currentIcon.source.length() > 0)
            sb.append("currenticon=" + "\"" + XmlEscaper.escape(cell.currentIcon.source) + "\" ");        
        if(cell.selected)
            sb.append("selected=" + "\"" + "true" + "\" ");
        sb.append("target=\"").append(AppUtils.targetToString(cell.target)).append("\" ");
        return sb.toString();
    }

    /**
     * Writes every top cell as a menu element, with its subcells as tab-indented submenu children,
     * lines ending in CRLF. Example: one cell with one subcell gives a menu opening tag, a submenu
     * line and a closing tag; a cell without subcells is self-closing.
     */
    public String toXml() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cells.size(); i++) {
            MenuCell cell = (MenuCell)cells.get(i);
            sb.append("<menu ");
            sb.append(cellAttributes(cell));
            if(cell.subCells.size() > 0){
                sb.append(">\r\n");
                for(int p =0 ;p<cell.subCells.size();p++){
                    MenuCell subCell = (MenuCell)cell.subCells.get(p);
                    sb.append("\t<submenu ");
                    sb.append(cellAttributes(subCell));
                    sb.append("/>\r\n");
                }
                sb.append("</menu>");
            }else{
                sb.append("/>");
            }
            sb.append("\r\n");            
        }
        return sb.toString();
    }    
    
    /**
     * Places the selected cell's subcells inside menuRect, relative to its origin, and sets their
     * position tags. It must run after layoutPopup, which sets menuRect's width and the cached
     * text widths used here.
     */
    void layoutCellGrid(int columns) {
        
        // Vertical popups stack full-width rows of dip(40). The first row is tagged TOP and the
        // last BOTTOM. A single subcell gets only TOP, and middle rows keep whatever position they
        // had.
        if(layout == MenuBarLayout.MENUBARLAYOUT_V){
            
            MenuCell cell = this.getSelectedCell();
            if (cell == null)
                return;
            if(cell.subCells.size() <= 0)
                return;
            int margin = AppUtils.dip(4);
            int iconTop = AppUtils.dip(8);
            int rowHeight = AppUtils.dip(40);
            int iconSize = AppUtils.dip(24);
        
            int top = 0;
            int subCount = cell.subCells.size();
            for (int index = 0; index < cell.subCells.size(); index++) {
                MenuCell subCell = (MenuCell)cell.subCells.get(index);
                if (index == 0) {
                    subCell.position = CellPosition.TOP;
                } else if (index == subCount - 1) {
                    subCell.position = CellPosition.BOTTOM;
                }
                subCell.rect.width = menuRect.width;
                subCell.rect.height = rowHeight;
                subCell.rect.y = top;
                subCell.rect.x = 0;
                
                // In mix mode the icon sits dip(4) from the left and dip(8) below the row top.
                // Text starts dip(4) after the icon and spans the full row height.
                if (this.cellMode.equalsIgnoreCase("mix")) {
                    subCell.iconRect.x = margin;
                    subCell.iconRect.y = subCell.rect.y + iconTop;
                    subCell.iconRect.width = iconSize;
                    subCell.iconRect.height = iconSize;
                }
                // Outside mix mode, textRect.x builds on iconRect as it stands. collapseMenu and
                // onPointerDown zero those rects.
                subCell.textRect.x = subCell.iconRect.x + subCell.iconRect.width + margin;
                subCell.textRect.y = subCell.rect.y;
                subCell.textRect.width = subCell.textWidth;
                subCell.textRect.height = rowHeight;
                        
                top += rowHeight;
            }
        }else{
            MenuCell cell = this.getSelectedCell();
            if (cell == null)
                return;
            if(cell.subCells.size() <= 0)
                return;
            int margin = AppUtils.dip(4);
            int rowHeight = AppUtils.dip(50);
            int iconSize = AppUtils.dip(24);
        
            int left = 0;
            int top = 0;

            int subCount = cell.subCells.size();
            // When all subcells fit in one row, they share the popup width equally. Example: width
            // 316 and 3 subcells give 105 each. The first is tagged LEFT and the last RIGHT.
            if(subCount<=columns){
                for (int index = 0; index < cell.subCells.size(); index++) {
                    MenuCell subCell = (MenuCell)cell.subCells.get(index);
                    if (index == 0) {
                        subCell.position = CellPosition.LEFT;
                    } else if (index == subCount - 1) {
                        subCell.position = CellPosition.RIGHT;
                    }
                    subCell.rect.width =  menuRect.width/ cell.subCells.size();
                    subCell.rect.height = rowHeight;
                    subCell.rect.y = top;
                    subCell.rect.x = left; 
                    
                    // Mix mode centres a dip(24) icon dip(4) below the row top, with text under
                    // it.
                    if (this.cellMode.equalsIgnoreCase("mix")) {
                        subCell.iconRect.x = subCell.rect.x + (subCell.rect.width - iconSize) / 2;
                        subCell.iconRect.y = subCell.rect.y + margin;
                        subCell.iconRect.width = iconSize;
                        subCell.iconRect.height = iconSize;
                    } else {
                        // Without icons, margin becomes the vertical offset that centres one text
                        // line in the dip(50) row. margin keeps this value for the rest of the loop.
                        margin = (rowHeight - this.cellFont.lineHeight) / 2;
                    }
                    subCell.textRect.x = subCell.rect.x + AppUtils.dip(2);
                    subCell.textRect.y = subCell.iconRect.y + subCell.iconRect.height + margin;
                    subCell.textRect.width = subCell.rect.width - AppUtils.dip(2) * 2;
                    subCell.textRect.height =  this.cellFont.lineHeight;
                    
                    left += subCell.rect.width;   
                }
            }else{
                // Used only when there are more subcells than columns. Each column is
                // menuRect.width / columns wide, and the last column of every row takes whatever
                // integer division left over, so a row spans the popup exactly. Example: width 316
                // with 5 columns gives four columns of 63 and a last one of 64.
                int lastWidth = menuRect.width - (menuRect.width/columns)*(columns-1);
                // Grid tags use the literals 4 and 5, which match the five-column popupColumns.
                // Example with 6 subcells: 0 is LEFT_TOP, 4 is RIGHT_TOP, and 5 is LEFT_BOTTOM,
                // because that test comes before RIGHT_BOTTOM in the else-if chain.
                for(int index = 0;index < subCount;index++){
                    MenuCell subCell = (MenuCell)cell.subCells.get(index);
                    if(index == 0){
                        subCell.position = CellPosition.LEFT_TOP;
                    }else if(index == 4){
                        subCell.position = CellPosition.RIGHT_TOP;
                    }else if(index == (subCount-1)/5 *5){
                        subCell.position = CellPosition.LEFT_BOTTOM;
                    }else if(index ==subCount-1){
                        subCell.position = CellPosition.RIGHT_BOTTOM;
                    }
                    subCell.rect.width =  menuRect.width/columns;
                    // The cell that ends each row, every columns-th index, takes lastWidth, so the
                    // running x reaches the popup width exactly and the row wraps.
                    if((index+1)%columns == 0){
                        subCell.rect.width = lastWidth;
                    }
                    subCell.rect.height = rowHeight;
                    subCell.rect.y = top;
                    subCell.rect.x =left;                
                    if (this.cellMode.equalsIgnoreCase("mix")) {
                        subCell.iconRect.x = subCell.rect.x + (subCell.rect.width - iconSize) / 2;
                        subCell.iconRect.y = subCell.rect.y + margin;
                        subCell.iconRect.width = iconSize;
                        subCell.iconRect.height = iconSize;
                    } else {
                        subCell.iconRect.y = subCell.rect.y ;
                        margin = (rowHeight - this.cellFont.lineHeight) / 2;
                    }
                    subCell.textRect.x = subCell.rect.x + AppUtils.dip(2);
                    subCell.textRect.y = subCell.iconRect.y + subCell.iconRect.height + margin;
                    subCell.textRect.width = subCell.rect.width - AppUtils.dip(2) * 2;
                    subCell.textRect.height =  this.cellFont.lineHeight;
                        
                    left= left+ subCell.rect.width;
                    // A row is full once the running x reaches the popup width. The next cell then
                    // starts at x 0, one dip(50) row lower; top holds the current row's y.
                    if(left >= menuRect.width){
                        top = top + rowHeight;
                        left = 0;                        
                    }
                }
            }         
        }
    }

    /**
     * Marks one top cell pressed. Every other cell has both its pressed and selected flags
     * cleared, while the pressed cell keeps its selected flag. An index outside the list clears
     * every cell.
     */
    public void setPressedIndex(int index) {
        for (int cellIndex = 0; cellIndex < this.cells.size(); ++cellIndex) {
            MenuCell cell = (MenuCell)cells.get(cellIndex);
            if (cellIndex == index) {
                cell.pressed = true;
            } else {
                cell.selected = false;
                cell.pressed = false;
            }
        }
    }

    /**
     * Makes exactly one top cell selected and clears pressed on all of them. currentIndex is
     * stored even when the index matches no cell, and in that case no cell stays selected.
     */
    public void setSelectedIndex(int index) {
        this.currentIndex = index;
        for (int cellIndex = 0; cellIndex < this.cells.size(); ++cellIndex) {
            final MenuCell cell = (MenuCell)this.cells.get(cellIndex);
            if (cellIndex == index) {
                cell.selected = true;
                cell.pressed = false;
            } else {
                cell.selected = false;
                cell.pressed = false;
            }
        }
    }

    /**
     * Selects a cell the way a script would, without running its href. A bound view is shown after
     * the submenu selections are cleared; otherwise the bar just redraws.
     */
    public void clickIndex(int index) {
        try {
        	
            // currentIndex is updated before the lookup. An out-of-range index then throws inside
            // the try, and the exception is swallowed.
            setSelectedIndex(index);
            final MenuCell cell = (MenuCell)cells.get(index);
            if (cell.bindView != null){
                clearSelection();
                cell.bindView.show();
            } else {
                invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears pressed and selected on every subcell. Top-cell flags stay as they are.
     */
    void clearSelection() {
        for (int cellIndex = 0; cellIndex < this.cells.size(); ++cellIndex) {
            final MenuCell cell = (MenuCell)cells.get(cellIndex);
            for (int j = 0; j < cell.subCells.size(); ++j) {
                MenuCell subCell = (MenuCell)cell.subCells.get(j);
                subCell.pressed = false;
                subCell.selected = false;
            }            
        }
    }

    /**
     * Gives every subcell fresh zero rects, so a closed popup cannot be hit.
     */
    void resetCellRects() {
        for (int i = 0; i < this.cells.size(); ++i) {
            final MenuCell cell = (MenuCell)cells.get(i);
            for (int j = 0; j < cell.subCells.size(); ++j) {
                MenuCell subCell = (MenuCell)cell.subCells.get(j);
                subCell.rect = new Rectangle(0,0,0,0);
                subCell.textRect = new Rectangle(0,0,0,0);
                subCell.iconRect = new Rectangle(0,0,0,0);
            }            
        }
    }

    /**
     * Returns the first top cell whose selected flag is set, or null. The popup layout, drawing
     * and expand steps all work on this cell.
     */
    MenuCell getSelectedCell() {
        for (int i = 0; i < this.cells.size(); ++i) {
            final MenuCell cell = (MenuCell)cells.get(i);
            if (cell.selected)
                return cell;
        }
        return null;
    }

    /**
     * After the base release, drops the cells and image holders. cells becomes null, so no method
     * that iterates cells may run on a released bar.
     */
    @Override
    public void release() {
        super.release();
        this.cells.clear();
        this.cells = null;
        this.overlayDrawable = null;
        this.backgroundImage = null;
        this.selectedBackground = null;
        this.cellBackground = null;
        this.clickBackground = null;
        this.currentBackground = null;
    }
    
    /**
     * Closing always goes through the animated collapseMenu.
     */
    void hideMenu() {
        collapseMenu();
    }
    
    /**
     * Clears expanded on every top cell, then sets it only on the selected cell, and only when
     * that cell has subcells.
     */
    public void updateCellStates() {
        
        for (int i = 0; i < this.cells.size(); ++i) {
            final MenuCell cell = (MenuCell)cells.get(i);
            cell.expanded = false;
        }
        
        final MenuCell selected = getSelectedCell();
        if (selected == null)
            return;
        if (selected.subCells.size() > 0)
            selected.expanded = true;
    
    }
    


}
