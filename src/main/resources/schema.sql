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
    barcode TEXT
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
    keterangan TEXT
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

-- First run: one administrator with every right, one company and one location.
INSERT OR IGNORE INTO hak_akses (id, level, akses) VALUES (1, 'Admin',
    'Barang,Jenis,BOM,Customer,Supplier,Rekanan,Perusahaan,Lokasi,Users,Akses,EDC,Biaya,CoA,ConnectedAccount,Setting,KelolaDB,ExportImport,SyncData,PrinterTest,'
    || 'LapPenjualan,LapPembelian,LapStok,LapKeuangan,LapPajak,LapKasir');
INSERT OR IGNORE INTO users (id, userId, userName, password, level) VALUES (1, 'ADM', 'admin', 'admin', 'Admin');
INSERT OR IGNORE INTO perusahaan (id, nama, tipeUsaha) VALUES (1, 'Perusahaan', 'RETAIL');
INSERT OR IGNORE INTO lokasi (id, kode, nama) VALUES (1, 'PST', 'Pusat');
