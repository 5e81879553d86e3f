class ocgen9_tryElement {
    public int elemx, elemy; // location of the element
    public int color; // ffffff default.
    public String url; // empty url string
    public String eid; // source EID
    public String mid; // eid of its head
    public String[] str = new String[4]; // the box's lines
    public int nstrings;
    public int level;
    /**
     * Room for every other element, so any head fits all its tails; tailcount tracks how many
     * entries are used.
     */
    public int[] tailid = new int[ocgen9_try.MAXELEM]; // indices of its tails
    public int tailcount;
    public int hidx; // index of its head

    public ocgen9_tryElement() {
        elemx = 0;
        elemy = 0;
        // Index -1 marks that no head has been assigned yet.
        hidx = -1;
        tailcount = 0;
        nstrings = 0;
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
