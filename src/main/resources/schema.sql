CREATE TABLE IF NOT EXISTS users (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    userId TEXT NOT NULL,
    userName TEXT NOT NULL UNIQUE,
    password TEXT NOT NULL,
    level TEXT,
    rowVersion INTEGER NOT NULL DEFAULT 0,
    isDeleted INTEGER NOT NULL DEFAULT 0,
    isSynced INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS hak_akses (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    level TEXT NOT NULL UNIQUE,
    akses TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS perusahaan (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    nama TEXT NOT NULL DEFAULT '',
    alamat TEXT NOT NULL DEFAULT '',
    telepon TEXT NOT NULL DEFAULT '',
    tipeUsaha TEXT
);

CREATE TABLE IF NOT EXISTS lokasi (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS barang (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT,
    jenis TEXT,
    satuan TEXT,
    hargaBeli REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0,
    stok REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS barang_unit (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    barangKode TEXT NOT NULL,
    barcode TEXT NOT NULL,
    status TEXT
);

CREATE TABLE IF NOT EXISTS barang_varian (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    barangKode TEXT NOT NULL,
    nilai1 TEXT,
    nilai2 TEXT,
    barcode TEXT,
    stok REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS barang_harga (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    barangKode TEXT NOT NULL,
    nama TEXT NOT NULL,
    minQty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS jenis (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT
);

CREATE TABLE IF NOT EXISTS bom (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    produkKode TEXT NOT NULL,
    bahanKode TEXT NOT NULL,
    qty REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS customer (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL,
    alamat TEXT,
    telepon TEXT,
    point REAL NOT NULL DEFAULT 0,
    saldo REAL NOT NULL DEFAULT 0,
    tipe TEXT
);

CREATE TABLE IF NOT EXISTS supplier (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT,
    namaToko TEXT NOT NULL DEFAULT '',
    alamat TEXT,
    telepon TEXT,
    saldo REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS rekanan (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL,
    alamat TEXT,
    telepon TEXT
);

CREATE TABLE IF NOT EXISTS meja (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    nomor TEXT NOT NULL,
    kapasitas INTEGER NOT NULL DEFAULT 0,
    status TEXT
);

CREATE TABLE IF NOT EXISTS edc (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL,
    bank TEXT
);

CREATE TABLE IF NOT EXISTS akun (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL,
    kategori TEXT,
    grup TEXT,
    tipe TEXT,
    headerKode TEXT
);

CREATE TABLE IF NOT EXISTS biaya (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL,
    kodeAkun TEXT
);

CREATE TABLE IF NOT EXISTS connected_account (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    tipeTransaksi TEXT NOT NULL,
    kodeAkun TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS stok (
    kodeBarang TEXT NOT NULL,
    kodeLokasi TEXT NOT NULL,
    unit TEXT NOT NULL DEFAULT '',
    noBatch TEXT NOT NULL DEFAULT '',
    expired TEXT,
    qty REAL NOT NULL DEFAULT 0,
    PRIMARY KEY (kodeBarang, kodeLokasi, unit, noBatch)
);

CREATE TABLE IF NOT EXISTS jurnal_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noJurnal TEXT NOT NULL,
    tanggal TEXT NOT NULL,
    keterangan TEXT,
    sumber TEXT NOT NULL,
    noBukti TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS jurnal_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    headId INTEGER NOT NULL,
    kodeAkun TEXT NOT NULL,
    debit REAL NOT NULL DEFAULT 0,
    kredit REAL NOT NULL DEFAULT 0,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS tutup_buku (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    periode TEXT NOT NULL UNIQUE,
    tanggal TEXT
);

-- Sales and purchases: every transaction screen reads these.
CREATE TABLE IF NOT EXISTS jual_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    kodeCustomer TEXT,
    namaCustomer TEXT,
    noHp TEXT,
    kodeLokasi TEXT,
    userName TEXT,
    deviceId TEXT,
    total REAL NOT NULL DEFAULT 0,
    diskon REAL NOT NULL DEFAULT 0,
    ppn REAL NOT NULL DEFAULT 0,
    grandTotal REAL NOT NULL DEFAULT 0,
    tunai REAL NOT NULL DEFAULT 0,
    nonTunai REAL NOT NULL DEFAULT 0,
    bank TEXT,
    noKartu TEXT,
    kembali REAL NOT NULL DEFAULT 0,
    kredit REAL NOT NULL DEFAULT 0,
    sisaPiutang REAL NOT NULL DEFAULT 0,
    point REAL NOT NULL DEFAULT 0,
    status TEXT NOT NULL DEFAULT 'SELESAI',
    deleted INTEGER NOT NULL DEFAULT 0,
    keterangan TEXT,
    kendaraan TEXT,
    resep TEXT
);

CREATE TABLE IF NOT EXISTS jual_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    satuan TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0,
    hargaAsli REAL NOT NULL DEFAULT 0,
    diskon REAL NOT NULL DEFAULT 0,
    subTotal REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0,
    kodeLokasi TEXT,
    noBatch TEXT NOT NULL DEFAULT '',
    expired TEXT,
    unitId INTEGER,
    unit TEXT NOT NULL DEFAULT '',
    varianId INTEGER,
    approvedBy TEXT
);

CREATE TABLE IF NOT EXISTS beli_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    kodeSupplier TEXT,
    namaSupplier TEXT,
    kodeLokasi TEXT,
    noFaktur TEXT,
    userName TEXT,
    total REAL NOT NULL DEFAULT 0,
    diskon REAL NOT NULL DEFAULT 0,
    ppn REAL NOT NULL DEFAULT 0,
    grandTotal REAL NOT NULL DEFAULT 0,
    tunai REAL NOT NULL DEFAULT 0,
    nonTunai REAL NOT NULL DEFAULT 0,
    kredit REAL NOT NULL DEFAULT 0,
    sisaHutang REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS beli_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    satuan TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0,
    diskon REAL NOT NULL DEFAULT 0,
    subTotal REAL NOT NULL DEFAULT 0,
    kodeLokasi TEXT,
    noBatch TEXT NOT NULL DEFAULT '',
    expired TEXT
);

-- Every stock move, for the stock-mutation report.
CREATE TABLE IF NOT EXISTS stok_mutasi (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    tanggal TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    kodeLokasi TEXT NOT NULL,
    unit TEXT NOT NULL DEFAULT '',
    noBatch TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL,
    sumber TEXT NOT NULL DEFAULT ''
);

-- Voids of the sale and restaurant screens (Void Log report).
CREATE TABLE IF NOT EXISTS void_log (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    tanggal TEXT NOT NULL,
    sumber TEXT NOT NULL DEFAULT 'PENJUALAN',
    noTrx TEXT,
    userName TEXT,
    approvedBy TEXT,
    alasan TEXT NOT NULL,
    total REAL NOT NULL DEFAULT 0,
    kembalikanStok INTEGER NOT NULL DEFAULT 0
);

-- Cash counts of the drawer (Hitung Kas).
CREATE TABLE IF NOT EXISTS hitung_kas (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    tanggal TEXT NOT NULL,
    userName TEXT,
    rincian TEXT,
    total REAL NOT NULL DEFAULT 0,
    sistem REAL NOT NULL DEFAULT 0,
    selisih REAL NOT NULL DEFAULT 0
);

-- Cash in/out, operating expenses, receivable and debt payments, supplier advances, giro, shipments.
CREATE TABLE IF NOT EXISTS kas (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    jenis TEXT NOT NULL,
    kodeAkun TEXT,
    jumlah REAL NOT NULL DEFAULT 0,
    kodeAkunLawan TEXT,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS biaya_operasional (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    kodeBiaya TEXT,
    namaBiaya TEXT,
    jumlah REAL NOT NULL DEFAULT 0,
    kodeAkun TEXT,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS piutang_bayar (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    kodeCustomer TEXT,
    namaCustomer TEXT,
    noFaktur TEXT,
    bayar REAL NOT NULL DEFAULT 0,
    kodeAkun TEXT,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS hutang_bayar (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    kodeSupplier TEXT,
    namaSupplier TEXT,
    noFaktur TEXT,
    bayar REAL NOT NULL DEFAULT 0,
    uangMuka REAL NOT NULL DEFAULT 0,
    kodeAkun TEXT,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS uang_muka_supplier (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    kodeSupplier TEXT,
    namaSupplier TEXT,
    jumlah REAL NOT NULL DEFAULT 0,
    kodeAkun TEXT,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS bilyet_giro (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    jenis TEXT NOT NULL,
    noGiro TEXT NOT NULL,
    bank TEXT,
    kode TEXT,
    noFaktur TEXT,
    jumlah REAL NOT NULL DEFAULT 0,
    jatuhTempo TEXT,
    status TEXT NOT NULL DEFAULT 'OPEN',
    kodeAkun TEXT,
    keterangan TEXT
);

CREATE TABLE IF NOT EXISTS expedisi (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    jenis TEXT,
    noFaktur TEXT,
    namaExpedisi TEXT,
    noResi TEXT,
    biaya REAL NOT NULL DEFAULT 0,
    kodeAkun TEXT,
    status TEXT,
    keterangan TEXT
);

-- Purchase and sales returns (each against one purchase or sale).
CREATE TABLE IF NOT EXISTS retur_beli_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    noBeli TEXT NOT NULL,
    kodeSupplier TEXT,
    total REAL NOT NULL DEFAULT 0,
    potongHutang REAL NOT NULL DEFAULT 0,
    tunai REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0,
    userName TEXT
);

CREATE TABLE IF NOT EXISTS retur_beli_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    satuan TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0,
    subTotal REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0,
    kodeLokasi TEXT,
    noBatch TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS retur_jual_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    noJual TEXT NOT NULL,
    kodeCustomer TEXT,
    total REAL NOT NULL DEFAULT 0,
    potongPiutang REAL NOT NULL DEFAULT 0,
    tunai REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0,
    userName TEXT
);

CREATE TABLE IF NOT EXISTS retur_jual_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    satuan TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0,
    subTotal REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0,
    kodeLokasi TEXT,
    noBatch TEXT NOT NULL DEFAULT ''
);

-- First run: one administrator with every right, one company and one location.
INSERT OR IGNORE INTO hak_akses (id, level, akses) VALUES (1, 'Admin',
    'Barang,Jenis,BOM,Customer,Supplier,Rekanan,Perusahaan,Lokasi,Users,Akses,EDC,Biaya,CoA,ConnectedAccount,Setting,KelolaDB,ExportImport,SyncData,PrinterTest,'
    || 'LapPenjualan,LapPembelian,LapStok,LapKeuangan,LapPajak,LapKasir,LapProduksi,HitungKas,EDITING,'
    || 'Penjualan,OrderResto,Pembelian,ReturJual,ReturBeli,UangMukaSupplier,Expedisi,BilyetGiro,BiayaOperasional,KasKeluar,KasMasuk,PenerimaanPiutang,PembayaranHutang,TransferStock,StockOpname,JurnalTransaksi,ProsesJurnal,StockUsage,Reservasi,SPK');
INSERT OR IGNORE INTO users (id, userId, userName, password, level) VALUES (1, 'ADM', 'admin', 'admin', 'Admin');
INSERT OR IGNORE INTO perusahaan (id, nama, tipeUsaha) VALUES (1, 'Perusahaan', 'RETAIL');
INSERT OR IGNORE INTO lokasi (id, kode, nama) VALUES (1, 'PST', 'Pusat');

-- Production orders: the order, the materials it uses, its overhead costs, its results.
CREATE TABLE IF NOT EXISTS production_order (
    noTrx TEXT PRIMARY KEY,
    tanggal TEXT NOT NULL,
    kodeProduk TEXT NOT NULL,
    qty REAL NOT NULL DEFAULT 0,
    tipe TEXT NOT NULL DEFAULT 'IN_HOUSE',
    kodeRekanan TEXT,
    lokasi TEXT,
    status TEXT NOT NULL DEFAULT 'OPEN',
    qtySelesai REAL NOT NULL DEFAULT 0,
    qtyGagal REAL NOT NULL DEFAULT 0,
    completedDate TEXT,
    createdBy TEXT
);

CREATE TABLE IF NOT EXISTS production_material_use (
    id TEXT PRIMARY KEY,
    noSpk TEXT NOT NULL,
    kode TEXT NOT NULL,
    qtyuse REAL NOT NULL DEFAULT 0,
    kodeLokasi TEXT,
    tanggal TEXT,
    no INTEGER NOT NULL DEFAULT 0,
    varianId TEXT,
    createdAt INTEGER,
    noBatch TEXT,
    unitId TEXT,
    isDeleted INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS production_overhead_cost (
    id TEXT PRIMARY KEY,
    noSpk TEXT NOT NULL,
    nama TEXT NOT NULL DEFAULT '',
    biaya REAL NOT NULL DEFAULT 0,
    kodeAkunBayar TEXT
);

CREATE TABLE IF NOT EXISTS production_result (
    id TEXT PRIMARY KEY,
    noSpk TEXT NOT NULL,
    kodeProduk TEXT NOT NULL,
    qtySelesai REAL NOT NULL DEFAULT 0,
    qtyGagal REAL NOT NULL DEFAULT 0,
    lokasi TEXT,
    createdDate TEXT,
    createdBy TEXT,
    varianId TEXT,
    createdMdate INTEGER
);

-- Stock opname, transfer stock, penggunaan stok (stock usage) and table reservations.
CREATE TABLE IF NOT EXISTS stock_opname_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    userName TEXT,
    kodeLokasi TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS stock_opname_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    unit TEXT NOT NULL DEFAULT '',
    noBatch TEXT NOT NULL DEFAULT '',
    qtySistem REAL NOT NULL DEFAULT 0,
    qtyFisik REAL NOT NULL DEFAULT 0,
    selisih REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS transfer_stock_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    userName TEXT,
    lokasiAsal TEXT NOT NULL,
    lokasiTujuan TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS transfer_stock_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    unit TEXT NOT NULL DEFAULT '',
    noBatch TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS stock_usage_head (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL UNIQUE,
    tanggal TEXT NOT NULL,
    userName TEXT,
    kodeLokasi TEXT NOT NULL,
    alasan TEXT
);

CREATE TABLE IF NOT EXISTS stock_usage_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    noTrx TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT,
    unit TEXT NOT NULL DEFAULT '',
    noBatch TEXT NOT NULL DEFAULT '',
    qty REAL NOT NULL DEFAULT 0,
    hpp REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS reservasi (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    nama TEXT NOT NULL,
    telepon TEXT,
    tanggal TEXT NOT NULL,
    jam TEXT,
    jumlahOrang INTEGER NOT NULL DEFAULT 0,
    nomorMeja TEXT NOT NULL DEFAULT '',
    status TEXT NOT NULL DEFAULT 'RESERVASI'
);

-- Settings in the database, devices bound to terminal IDs, the queue of transactions to push
CREATE TABLE IF NOT EXISTS app_setting (
    key TEXT PRIMARY KEY,
    value TEXT
);

CREATE TABLE IF NOT EXISTS bounded_device (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    terminalId TEXT NOT NULL UNIQUE,
    deviceId TEXT NOT NULL,
    deviceName TEXT,
    updatedAt TEXT
);

CREATE TABLE IF NOT EXISTS stand_alone_transaction (
    id TEXT PRIMARY KEY,
    transaksi_id TEXT NOT NULL,
    type TEXT NOT NULL,
    payload TEXT NOT NULL,
    status TEXT NOT NULL DEFAULT 'Pending',
    attempts INTEGER NOT NULL DEFAULT 0,
    createdAt TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Restaurant orders held per table or take-away slot until paid, and menu pictures
CREATE TABLE IF NOT EXISTS resto_cart (
    id TEXT PRIMARY KEY,
    mejaId TEXT NOT NULL,
    kodeBarang TEXT NOT NULL,
    namaBarang TEXT NOT NULL DEFAULT '',
    harga REAL NOT NULL DEFAULT 0,
    qty INTEGER NOT NULL DEFAULT 0,
    catatan TEXT NOT NULL DEFAULT '',
    sentToKitchen INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS barang_gambar (
    kodeBarang TEXT PRIMARY KEY,
    gambar BLOB
);
