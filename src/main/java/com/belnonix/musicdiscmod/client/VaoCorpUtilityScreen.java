/*
 * Shows every registered item except air in a searchable, scrolling grid of 9 columns by 5 rows,
 * and asks the server for an item when a slot is clicked. The item list is built once from the
 * item registry when the class is first initialized. Typing in the search box refilters that list
 * into visibleItems and returns to the top. Drawing, clicking and scrolling all read visibleItems
 * and scrollRow to map a grid slot to an entry. init must run before any input arrives, because it
 * creates searchBox and sets the panel position.
 */
package com.belnonix.musicdiscmod.client;

import com.belnonix.musicdiscmod.network.UtilityItemPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class VaoCorpUtilityScreen extends Screen {
  private static final int IMAGE_WIDTH = 248;
  private static final int IMAGE_HEIGHT = 188;
  private static final int COLUMNS = 9;
  private static final int ROWS = 5;
  private static final int SLOT_SIZE = 20;
  private static final int GRID_X = 18;
  private static final int GRID_Y = 50;
  private static final int GRID_ITEMS = COLUMNS * ROWS;

  /**
   * Static, so it holds the registry contents as they were when this class was first initialized.
   */
  private static final List<Entry> ALL_ITEMS = createItemList();

  private EditBox searchBox;
  private List<Entry> visibleItems = List.of();
  private int leftPos;
  private int topPos;
  /**
   * Index of the first grid row shown, kept between 0 and maxScrollRows().
   */
  private int scrollRow;

  public VaoCorpUtilityScreen() {
    super(Component.literal("VaoCorp"));
  }

  @Override
  protected void init() {
    // Centers the panel; on a screen 400 wide, leftPos = (400 - 248) / 2 = 76.
    leftPos = (width - IMAGE_WIDTH) / 2;
    topPos = (height - IMAGE_HEIGHT) / 2;
    searchBox = new EditBox(
        font,
        leftPos + GRID_X,
        topPos + 24,
        212,
        18,
        Component.literal("Search")
    );
    // Each edit returns to the top before filtering, so a shorter result list is never viewed from
    // past its end.
    searchBox.setResponder(value -> {
      scrollRow = 0;
      refreshVisibleItems();
    });
    searchBox.setMaxLength(50);
    addRenderableWidget(searchBox);
    setInitialFocus(searchBox);
    // The first refresh runs with an empty search value, so every entry is visible.
    refreshVisibleItems();
  }

  @Override
  public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
    guiGraphics.fill(leftPos, topPos, leftPos + IMAGE_WIDTH, topPos + IMAGE_HEIGHT, 0xFF2B2F34);
    guiGraphics.fill(leftPos + 10, topPos + 10, leftPos + IMAGE_WIDTH - 10, topPos + 40, 0xFF3B4148);
    guiGraphics.drawString(font, title, leftPos + GRID_X, topPos + 10, 0xFFE7ECF2, false);
    // Widgets are drawn after the panel fills so the search box sits on top, and the grid comes
    // after them so its tooltip is drawn last.
    super.render(guiGraphics, mouseX, mouseY, partialTick);
    renderGrid(guiGraphics, mouseX, mouseY);
    renderFooter(guiGraphics);
  }

  // The background is drawn once, at the start of render, so it stays under the panel and title.
  @Override
  public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // Widgets, such as the search box, get the click before the grid does.
    if (super.mouseClicked(mouseX, mouseY, button)) {
      return true;
    }
    Entry entry = entryAt(mouseX, mouseY);
    if (entry != null) {
      // Right click requests a single item, any other button a full stack
      int count = button == 1 ? 1 : entry.stack().getMaxStackSize();
      PacketDistributor.sendToServer(new UtilityItemPayload(entry.id(), count));
      return true;
    }
    return false;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
      return true;
    }
    int maxRows = maxScrollRows();
    if (maxRows <= 0) {
      return false;
    }
    // Scrolling up (positive scrollY) moves toward row 0, and signum limits each event to one row;
    // for example scrollRow 2 with scrollY 3.0 becomes 1.
    scrollRow = Mth.clamp(scrollRow - (int) Math.signum(scrollY), 0, maxRows);
    return true;
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // Escape (GLFW key 256) goes straight to the base screen, so the screen can close even while
    // the search box has focus.
    if (keyCode == 256) {
      return super.keyPressed(keyCode, scanCode, modifiers);
    }
    // While the box can take input, every other key is consumed here, so other key bindings do not
    // fire during typing.
    if (searchBox.keyPressed(keyCode, scanCode, modifiers) || searchBox.canConsumeInput()) {
      return true;
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }

  @Override
  public boolean charTyped(char codePoint, int modifiers) {
    if (searchBox.charTyped(codePoint, modifiers)) {
      return true;
    }
    return super.charTyped(codePoint, modifiers);
  }

  private void renderGrid(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    int gridLeft = leftPos + GRID_X;
    int gridTop = topPos + GRID_Y;
    guiGraphics.fill(gridLeft - 2, gridTop - 2, gridLeft + COLUMNS * SLOT_SIZE + 2, gridTop + ROWS * SLOT_SIZE + 2,
        0xFF14171C);

    Entry hovered = null;
    // First entry shown; with scrollRow 2 this is entry 18.
    int start = scrollRow * COLUMNS;
    for (int index = 0; index < GRID_ITEMS; index++) {
      int row = index / COLUMNS;
      int column = index % COLUMNS;
      int slotX = gridLeft + column * SLOT_SIZE;
      int slotY = gridTop + row * SLOT_SIZE;
      boolean over = mouseX >= slotX && mouseX < slotX + SLOT_SIZE
          && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
      guiGraphics.fill(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, over ? 0xFF6B7785 : 0xFF59616B);
      guiGraphics.fill(slotX + 1, slotY + 1, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, 0xFF252A31);

      int itemIndex = start + index;
      // Slots past the end of the filtered list are drawn empty and never become the hovered
      // entry.
      if (itemIndex < visibleItems.size()) {
        Entry entry = visibleItems.get(itemIndex);
        guiGraphics.renderItem(entry.stack(), slotX + 2, slotY + 2);
        if (over) {
          hovered = entry;
        }
      }
    }

    renderScrollbar(guiGraphics, gridLeft + COLUMNS * SLOT_SIZE + 8, gridTop);
    if (hovered != null) {
      guiGraphics.renderTooltip(font, hovered.stack(), mouseX, mouseY);
    }
  }

  private void renderScrollbar(GuiGraphics guiGraphics, int x, int y) {
    int trackHeight = ROWS * SLOT_SIZE;
    guiGraphics.fill(x, y, x + 6, y + trackHeight, 0xFF14171C);
    int maxRows = maxScrollRows();
    // The thumb is sized to the visible share of rows, with a minimum of 14 pixels. For 90 items
    // there are 10 rows, so the thumb is 100 * 5 / 10 = 50 and at scrollRow 5 it sits 50 pixels
    // down.
    int thumbHeight = maxRows <= 0 ? trackHeight : Math.max(14, trackHeight * ROWS / totalRows());
    int thumbY = maxRows <= 0 ? y : y + (trackHeight - thumbHeight) * scrollRow / maxRows;
    guiGraphics.fill(x + 1, thumbY, x + 5, thumbY + thumbHeight, 0xFF7A8490);
  }

  private void renderFooter(GuiGraphics guiGraphics) {
    String count = visibleItems.size() + " items";
    String hint = "Left: stack  Right: one";
    guiGraphics.drawString(font, count, leftPos + GRID_X, topPos + IMAGE_HEIGHT - 22, 0xFFB8C2CC, false);
    guiGraphics.drawString(font, hint, leftPos + IMAGE_WIDTH - GRID_X - font.width(hint), topPos + IMAGE_HEIGHT - 22,
        0xFFB8C2CC, false);
  }

  private Entry entryAt(double mouseX, double mouseY) {
    int gridLeft = leftPos + GRID_X;
    int gridTop = topPos + GRID_Y;
    if (mouseX < gridLeft || mouseX >= gridLeft + COLUMNS * SLOT_SIZE
        || mouseY < gridTop || mouseY >= gridTop + ROWS * SLOT_SIZE) {
      return null;
    }
    // The bounds check above keeps column within 0 to 8 and row within 0 to 4.
    int column = ((int) mouseX - gridLeft) / SLOT_SIZE;
    int row = ((int) mouseY - gridTop) / SLOT_SIZE;
    // For example, scrollRow 1, row 2 and column 3 give 9 + 18 + 3 = entry 30.
    int itemIndex = scrollRow * COLUMNS + row * COLUMNS + column;
    return itemIndex >= 0 && itemIndex < visibleItems.size() ? visibleItems.get(itemIndex) : null;
  }

  private void refreshVisibleItems() {
    // An entry matches when the trimmed, lowercased query is a substring of its search text. An
    // empty query matches everything.
    String filter = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
    List<Entry> matches = new ArrayList<>();
    for (Entry entry : ALL_ITEMS) {
      if (!filter.isEmpty() && !entry.searchText().contains(filter)) {
        continue;
      }
      matches.add(entry);
    }
    visibleItems = matches;
    // Clamps again because the new list may have fewer rows than the current scroll position.
    scrollRow = Mth.clamp(scrollRow, 0, maxScrollRows());
  }

  private int totalRows() {
    // Never below 1, which keeps the scrollbar's division by totalRows nonzero; 10 items give
    // ceil(10 / 9) = 2 rows.
    return Math.max(1, Mth.ceil(visibleItems.size() / (float) COLUMNS));
  }

  private int maxScrollRows() {
    // Zero when all rows fit within the 5 visible rows, which disables wheel scrolling.
    return Math.max(0, totalRows() - ROWS);
  }

  private static List<Entry> createItemList() {
    List<Entry> entries = new ArrayList<>();
    for (Item item : BuiltInRegistries.ITEM) {
      if (item == Items.AIR) {
        continue;
      }
      ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
      if (id == null) {
        continue;
      }
      ItemStack stack = new ItemStack(item);
      // Joins the id and the display name, so a search can match either.
      String searchText = (id + " " + stack.getHoverName().getString()).toLowerCase(Locale.ROOT);
      entries.add(new Entry(id, stack, searchText));
    }
    // The mod's own items come first, then everything by id
    entries.sort(Comparator
        .comparing((Entry entry) -> !entry.id().getNamespace().equals("vaocorpmusicdiscs"))
        .thenComparing(entry -> entry.id().toString()));
    // Boolean keys sort false before true, which puts the mod's own namespace first. The result is
    // an unmodifiable copy.
    return List.copyOf(entries);
  }

  /**
   * The stack is created once per item and reused both for drawing and for its maximum stack size.
   */
  private record Entry(ResourceLocation id, ItemStack stack, String searchText) {
  }
}
