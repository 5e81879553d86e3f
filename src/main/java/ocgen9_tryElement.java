class ocgen9_tryElement {
    public int elemx, elemy; // location of the element
    public int color; // ffffff default.
    public String url; // empty url string
    public String eid; // source EID
    public String mid; // mapID
    public String[] str = new String[4]; // string pointers
    public int nstrings;
    public int level;
    /**
     * Room for every other element, so any head fits all its tails; tailcount tracks how many
     * entries are used.
     */
    public int[] tailid = new int[ocgen9_try.MAXELEM]; // tail string pointers
    public int tailcount;
    public int hidx; // hex index;

    public ocgen9_tryElement() {
        elemx = 0;
        elemy = 0;
        // Index -1 marks that no hex index has been assigned yet.
        hidx = -1;
        tailcount = 0;
        nstrings = 0;
        // Parses hex "ffffff" as base 16, giving 16777215 (0xFFFFFF); the value fits in a positive
        // int.
        color = Integer.parseInt("ffffff", 16);
        url = "";
        eid = "";
        mid = "";
        str[0] = "";
        str[1] = "";
        str[2] = "";
        str[3] = "";

        level = 0;
    }

    void setxny(int _x, int _y) {
        elemx = _x;
        elemy = _y;
    }
}
